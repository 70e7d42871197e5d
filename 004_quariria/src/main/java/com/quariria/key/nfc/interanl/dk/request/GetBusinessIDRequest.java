/*
 * Builds a request for operation "94" whose parameters are a vin and device id pair, passed
 * through encryptParameter and stored with setParameters.
 */
package com.quariria.key.nfc.interanl.dk.request;

import androidx.annotation.Keep;

import com.quariria.key.components.implementation.http.request.BaseRequest;

@Keep
public class GetBusinessIDRequest extends BaseRequest {
    @Override // com.quariria.key.components.implementation.http.request.BaseRequest
    protected String initOperation() {
        return "94";
    }

    public GetBusinessIDRequest(String vin, String deviceId) {
        setParameters(encryptParameter(new Param(vin, deviceId)));
    }

    @Override // com.quariria.key.components.implementation.http.request.BaseRequest
    protected String encryptParameter(Object params) {
        return super.encryptParameter(params);
    }

    @Keep
    public static class Param {
        public String deviceId;
        public String vin;

        public Param(String vin, String deviceId) {
            this.vin = vin;
            this.deviceId = deviceId;
        }
    }
}
