/*
 * Request for operation "50". Its encrypted parameters hold the vin plus the device brand and
 * model from android.os.Build, and a bleVersion only when one is given.
 */
package com.quariria.key.components.implementation.http.request;

import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.quariria.key.crypto.CryptoHelper;

public class BleMatchRequest {

    private String operation;
    private String parameters;

    public BleMatchRequest(String vin, String bleVersion) {
        this.operation = "50";
        String params;
        // A null or "" bleVersion selects the bean without that field, so the key is absent rather
        // than empty. A value of "1.2" adds "bleVersion":"1.2".
        if (TextUtils.isEmpty(bleVersion)) {
            params = new Gson().toJson(new ParametersBean(vin));
        } else {
            params = new Gson().toJson(new ParametersBeanV2(vin, bleVersion));
        }
        this.parameters = CryptoHelper.getInstance().encrypt(params);
    }

    static class ParametersBean {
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
     * Gson serialises inherited fields too, so this bean's JSON contains vin, brand, model and
     * bleVersion.
     */
    static class ParametersBeanV2 extends ParametersBean {
        private String bleVersion;

        ParametersBeanV2(String vin, String bleVersion) {
            super(vin);
            this.bleVersion = bleVersion;
        }
    }

    @Override
    public @NonNull
    String toString() {
        // Renders operation and the ciphertext as the parameters string.
        return new Gson().toJson(this);
    }
}
