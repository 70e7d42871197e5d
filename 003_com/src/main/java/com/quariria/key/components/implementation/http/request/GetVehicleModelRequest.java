/*
 * Request for operation "96" whose parameters are the encrypted JSON {"vin":"..."}, built once in
 * the constructor. The getters and a Gson-based toString expose the result.
 */
package com.quariria.key.components.implementation.http.request;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.quariria.key.crypto.CryptoHelper;

public class GetVehicleModelRequest {
    private String operation;
    private String parameters;

    public GetVehicleModelRequest(@NonNull String vin) {
        this.operation = "96";
        StringBuilder result = new StringBuilder();
        // vin is appended unescaped. @NonNull is only an annotation, so a null still produces
        // {"vin":"null"}.
        result.append("{\"vin\":\"").append(vin).append("\"}");
        this.parameters = CryptoHelper.getInstance().encrypt(result.toString());
    }

    public String getOperation() {
        return operation;
    }

    public String getParameters() {
        return parameters;
    }

    @Override
    public @NonNull
    String toString() {
        return new Gson().toJson(this);
    }

}
