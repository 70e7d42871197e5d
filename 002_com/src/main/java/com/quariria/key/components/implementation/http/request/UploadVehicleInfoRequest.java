/*
 * Wraps the vehicle info string in an UploadVehicleInfoBean and passes the result through
 * BaseRequest's encryptParameter into setParameters. It returns the fixed operation code "06" and
 * serializes itself with Gson.
 */
package com.quariria.key.components.implementation.http.request;

import com.google.gson.Gson;
import com.quariria.key.components.implementation.http.bean.UploadVehicleInfoBean;

@SuppressWarnings({"unused", "WeakerAccess"})
public class UploadVehicleInfoRequest extends BaseRequest {
    public UploadVehicleInfoRequest(String vehicleInfo) {
        setParameters(encryptParameter(new UploadVehicleInfoBean().setVehicleInfo(vehicleInfo)));
    }

    @Override
    protected String initOperation() {
        return "06";
    }

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
