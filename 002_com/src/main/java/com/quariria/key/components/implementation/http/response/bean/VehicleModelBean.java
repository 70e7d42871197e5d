/*
 * Pairs a vin with its vehicleModel. There are only getters, so the private fields are filled by
 * reflection.
 */
package com.quariria.key.components.implementation.http.response.bean;

public class VehicleModelBean {
    private String vin;
    private String vehicleModel;

    public String getVin() {
        return vin;
    }

    public String getVehicleModel() {
        return vehicleModel;
    }
}
