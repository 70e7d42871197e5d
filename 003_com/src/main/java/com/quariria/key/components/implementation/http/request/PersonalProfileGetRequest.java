/*
 * Builds the operation "43" request for one VIN. The VIN is serialized by Gson and encrypted
 * through CryptoHelper in the constructor. An outer Gson call then writes operation and that
 * ciphertext as the request JSON.
 */
package com.quariria.key.components.implementation.http.request;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.quariria.key.crypto.CryptoHelper;

/**
 * 查询个性化参数请求报文
 */

public class PersonalProfileGetRequest {
    private String operation = "43";

    private String parameters;


    /**
     * operation is already "43" from its initializer when this body runs.
     */
    public PersonalProfileGetRequest(String vin) {
        this.parameters = (new ParametersBean(vin)).toString();
    }


    public static class ParametersBean {
        private String vin;

        public ParametersBean(String vin) {
            this.vin = vin;
        }

        @NonNull
        @Override
        public String toString() {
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
