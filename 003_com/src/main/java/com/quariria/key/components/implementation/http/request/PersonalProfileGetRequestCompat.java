/*
 * Builds an operation "41" request for one VIN. The VIN is turned into JSON by Gson and encrypted
 * in the constructor. The outer Gson output holds operation and that ciphertext.
 */
package com.quariria.key.components.implementation.http.request;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.quariria.key.crypto.CryptoHelper;

/**
 * 查询个性化参数请求报文
 */

public class PersonalProfileGetRequestCompat {
    private String operation = "41";

    private String parameters;


    public PersonalProfileGetRequestCompat(String vin) {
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
        // Gson writes only the instance fields, giving {"operation":"41","parameters":"C"} for
        // ciphertext C.
        return new Gson().toJson(this);
    }
}
