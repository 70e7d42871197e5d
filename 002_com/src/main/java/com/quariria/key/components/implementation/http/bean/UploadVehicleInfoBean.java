/*
 * Payload wrapping one vehicleInfo string; the setter returns this for chaining.
 */
package com.quariria.key.components.implementation.http.bean;

import java.io.Serializable;

public class UploadVehicleInfoBean implements Serializable{
    private String vehicleInfo;

    public UploadVehicleInfoBean setVehicleInfo(String vehicleInfo) {
        this.vehicleInfo = vehicleInfo;
        return this;
    }
}
