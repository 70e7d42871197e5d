/*
 * Builds the same VIN-only profile request as PersonalProfileGetRequest but under operation code
 * "41". ParametersBean produces Gson JSON encrypted by Resolver, and the outer toString serializes
 * operation and that ciphertext through Gson.
 */
package com.quariria.key.components.implementation.http.request;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.quariria.key.security.Resolver;

public class PersonalProfileGetRequestCompat {

    private String operation;
    private String parameters;

    public PersonalProfileGetRequestCompat(String vin) {
        this.operation = "41";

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
            // Gson yields {"vin":"..."}, and the whole string is encrypted before being returned.
            return Resolver.getInstance().encrypt(new Gson().toJson(this));
        }
    }

    @NonNull
    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
