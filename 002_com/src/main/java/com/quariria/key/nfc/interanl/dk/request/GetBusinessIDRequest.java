/*
 * Builds a request whose body is a Param of vin and device ID, encrypted by BaseRequest and sent
 * under operation code "94".
 */
package com.quariria.key.nfc.interanl.dk.request;

import androidx.annotation.Keep;

import com.quariria.key.components.implementation.http.request.BaseRequest;

/**
 * 获取BusinessID
 */
@Keep
public class GetBusinessIDRequest extends BaseRequest {

    @Override
    protected String initOperation() {
        return "94";
    }

    /**
     * The body is encrypted to a String right here, so later changes to the Param object would not
     * affect the stored parameters.
     */
    public GetBusinessIDRequest(String vin, String deviceId) {
        setParameters(encryptParameter(new Param(vin, deviceId)));
    }

    /**
     * The override only delegates, so the encryption is exactly BaseRequest's.
     */
    @Override
    protected String encryptParameter(Object parameter) {
        return super.encryptParameter(parameter);
    }

    /**
     * body.
     */
    @Keep
    @SuppressWarnings("WeakerAccess")
    public static class Param {
        /**
         * vin.
         */
        public String vin;
        public String deviceId;
        public Param(String vin, String deviceId) {
            this.vin = vin;
            this.deviceId = deviceId;
        }
    }
}
