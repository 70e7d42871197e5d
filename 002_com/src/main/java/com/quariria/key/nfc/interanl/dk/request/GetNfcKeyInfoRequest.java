/*
 * Builds an encrypted request body of vin and device ID under operation code "90". It is set once
 * in the constructor through BaseRequest's encryptParameter and setParameters.
 */
package com.quariria.key.nfc.interanl.dk.request;

import androidx.annotation.Keep;

import com.quariria.key.components.implementation.http.request.BaseRequest;

/**
 * 获取Nfc钥匙信息.
 */
@Keep
public class GetNfcKeyInfoRequest extends BaseRequest {

    @Override
    protected String initOperation() {
        return "90";
    }

    public GetNfcKeyInfoRequest(String vin,String deviceId) {
        setParameters(encryptParameter(new Param(vin,deviceId)));
    }

    /**
     * body.
     */
    @Keep
    @SuppressWarnings("WeakerAccess")
    public static class Param {
        public String vin;
        public String deviceId;

        /**
         * Both values are stored as given; null is not rejected here.
         */
        public Param(String vin,String deviceId) {
            this.vin = vin;
            this.deviceId = deviceId;
        }
    }
}
