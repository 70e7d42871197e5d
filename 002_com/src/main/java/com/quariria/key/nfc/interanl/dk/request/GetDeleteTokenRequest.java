/*
 * Builds an encrypted request body under operation code "92". It carries vin and device ID along
 * with the phone's model, OS release and brand.
 */
package com.quariria.key.nfc.interanl.dk.request;

import android.os.Build;

import androidx.annotation.Keep;

import com.quariria.key.components.implementation.http.request.BaseRequest;

/**
 * 获取删除Nfc的Token
 */
@Keep
public class GetDeleteTokenRequest extends BaseRequest {

    @Override
    protected String initOperation() {
        return "92";
    }

    public GetDeleteTokenRequest(String vin,String deviceId) {
        setParameters(encryptParameter(new Param(vin,deviceId)));
    }

    /**
     * body.
     */
    @Keep
    @SuppressWarnings("WeakerAccess")
    public static class Param {
        /**
         * vin
         */
        public String vin;
        public String deviceId;
        public String model;
        public String system;
        public String brand;

        /**
         * Model, system and brand are read from android.os.Build when the Param is created, so
         * they describe the device running the app, without any remapping.
         */
        public Param(String vin, String deviceId) {
            this.vin = vin;
            this.deviceId = deviceId;
            model = Build.MODEL;
            system = Build.VERSION.RELEASE;
            brand = Build.BRAND;
        }
    }
}
