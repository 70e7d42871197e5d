/*
 * Builds the operation "43" request for a VIN's personal profile. ParametersBean is serialized by
 * Gson and encrypted in its toString, and the constructor keeps that ciphertext as parameters. The
 * outer toString serializes operation and parameters with Gson.
 */
package com.quariria.key.components.implementation.http.request;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.quariria.key.security.Resolver;

public class PersonalProfileGetRequest {

    private String operation;
    private String parameters;

    public PersonalProfileGetRequest(String vin) {
        this.operation = "43";

        ParametersBean parametersBean = new ParametersBean(vin);
        this.parameters = parametersBean.toString();
    }

    public static class ParametersBean {
        private String vin;

        public ParametersBean(String vin) {
            this.vin = vin;
        }

        @NonNull
        @Override
        public String toString() {
            return Resolver.getInstance().encrypt(new Gson().toJson(this));
        }
    }

    @NonNull
    @Override
    public String toString() {
        // ParametersBean is not a field, so only operation and the encrypted string appear in the
        // output.
        return new Gson().toJson(this);
    }
}
