/*
 * Builds the pass data request with a body of vin and device ID. The body is encrypted once in the
 * constructor and sent under operation code "70".
 */
package com.quariria.key.nfc.interanl.dk.request;

import androidx.annotation.Keep;

import com.quariria.key.components.implementation.http.request.BaseRequest;

/**
 * 获取PassData.
 */
@Keep
public class GetPassDataRequest extends BaseRequest {

    @Override
    protected String initOperation() {
        return "70";
    }

    public GetPassDataRequest(String vin,String deviceId) {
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
         * Values are stored as given, without validation.
         */
        public Param(String vin,String deviceId) {
            this.vin = vin;
            this.deviceId = deviceId;
        }
    }
}
