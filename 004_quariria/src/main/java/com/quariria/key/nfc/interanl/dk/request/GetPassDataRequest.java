/*
 * Builds a request for operation "70" from a vin and device id, wrapped in Param, passed through
 * encryptParameter and handed to setParameters.
 */
package com.quariria.key.nfc.interanl.dk.request;

import androidx.annotation.Keep;

import com.quariria.key.components.implementation.http.request.BaseRequest;

@Keep
public class GetPassDataRequest extends BaseRequest {
    @Override // com.quariria.key.components.implementation.http.request.BaseRequest
    protected String initOperation() {
        return "70";
    }

    public GetPassDataRequest(String vin, String deviceId) {
        setParameters(encryptParameter(new Param(vin, deviceId)));
    }

    @Keep
    public static class Param {
        public String deviceId;
        public String vin;

        /**
         * Both values are stored as given, and null is not rejected.
         */
        public Param(String vin, String deviceId) {
            this.vin = vin;
            this.deviceId = deviceId;
        }
    }
}
