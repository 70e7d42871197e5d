/*
 * Builds the operation "42" request that stores a profile for a VIN. ParametersBean holds both
 * values, and its toString encrypts their Gson JSON. That ciphertext becomes parameters, and the
 * outer toString serializes operation and parameters with Gson.
 */
package com.quariria.key.components.implementation.http.request;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.quariria.key.security.Resolver;

public class PersonalProfileSetRequest {

    private String operation;
    private String parameters;

    public PersonalProfileSetRequest(String vin, String profile) {
        this.operation = "42";

        ParametersBean parametersBean = new ParametersBean(vin, profile);
        this.parameters = parametersBean.toString();
    }

    public static class ParametersBean {
        private String vin;
        private String parameter;

        public ParametersBean(String vin, String profile) {
            this.vin = vin;
            // The profile is stored in a field named parameter, so the encrypted JSON carries it
            // under the key "parameter".
            this.parameter = profile;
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
        return new Gson().toJson(this);
    }
}
