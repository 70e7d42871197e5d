/*
 * Builds the operation "96" request for a VIN's model name. The VIN is placed in a one-field JSON
 * string and encrypted by Resolver once, in the constructor. toString then serializes operation
 * and parameters through Gson.
 */
package com.quariria.key.components.implementation.http.request;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.quariria.key.security.Resolver;

/**
 * description：获取车辆型号名称
 */

public class GetVehicleModelRequest {

    private String operation;
    private String parameters;

    public GetVehicleModelRequest(@NonNull String vin) {
        this.operation = "96";
        // Only the encrypted text is kept, so the readable JSON exists nowhere after construction.
        String data = "{\"vin\":\"" + vin + "\"}";
        this.parameters = Resolver.getInstance().encrypt(data);
    }

    public String getOperation() {
        return operation;
    }

    public String getParameters() {
        return parameters;
    }

    @NonNull
    @Override
    public String toString() {
        return new Gson().toJson(this);
    }

}
