/*
 * Builds operation "50". The VIN and the device's Build brand and model are turned into Gson JSON,
 * with bleVersion added when it is non-empty. The result is encrypted once in the constructor, and
 * toString serializes operation and parameters with Gson.
 */
package com.quariria.key.components.implementation.http.request;

import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.quariria.key.security.Resolver;

public class BleMatchRequest {

    /**
     * operation : 50
     * parameters : {"vin":"XXXX-XXXX-XXXX-XXXX","brand":"xxx","model":"xxx", "bleVersion":"xx"}
     */

    private String operation = "50";
    private String parameters;

    public BleMatchRequest(String vin, String bleVersion) {

        String clearParameters;
        // Example: a null or "" bleVersion sends only vin, brand and model; "2" sends those plus
        // "bleVersion":"2".
        if (TextUtils.isEmpty(bleVersion)) {
            clearParameters = new Gson().toJson(new ParametersBean(vin));
        } else {
            clearParameters = new Gson().toJson(new ParametersBeanV2(vin, bleVersion));
        }

        parameters = Resolver.getInstance().encrypt(clearParameters);
    }

    static class ParametersBean {
        /**
         * vin : XXXX-XXXX-XXXX-XXXX
         * brand : xxx
         * model : xxx
         */

        private String vin;
        private String brand;
        private String model;

        ParametersBean(String vin) {
            this.vin = vin;
            this.model = Build.MODEL;
            this.brand = Build.BRAND;
        }
    }

    /**
     * Gson includes inherited fields, so this variant serializes the parent's three keys plus
     * bleVersion.
     */
    static class ParametersBeanV2 extends ParametersBean {

        private String bleVersion;

        ParametersBeanV2(String vin, String bleVersion) {
            super(vin);
            this.bleVersion = bleVersion;
        }

    }

    @NonNull
    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
