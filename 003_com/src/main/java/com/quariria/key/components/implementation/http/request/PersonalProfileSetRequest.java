/*
 * Builds the operation "42" request that sends one parameter value for a VIN. vin and parameter
 * are serialized by Gson and encrypted through CryptoHelper at construction. The result is then
 * emitted with the operation code by an outer Gson call.
 */
package com.quariria.key.components.implementation.http.request;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.quariria.key.crypto.CryptoHelper;

/**
 * 设置个性化参数请求报文
 */

public class PersonalProfileSetRequest {
    private String operation = "42";

    private String parameters;


    public PersonalProfileSetRequest(String vin, String parameter) {

        this.parameters = (new ParametersBean(vin, parameter)).toString();
    }


    public static class ParametersBean {
        private String vin;
        private String parameter;

        public ParametersBean(String vin, String parameter) {
            this.vin = vin;
            this.parameter = parameter;
        }

        @NonNull
        @Override
        public String toString() {
            // A null parameter is dropped by Gson, so the encrypted JSON then carries only vin.
            String json = new Gson().toJson(this);
            return CryptoHelper.getDKTAHelper().encrypt(json);
        }
    }

    @NonNull
    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
