/*
 * Builds a request for operation "90" whose Param holds a vin and device id, passed through
 * encryptParameter and stored with setParameters. It has the same parameter shape as
 * GetPassDataRequest.
 */
package com.quariria.key.nfc.interanl.dk.request;

import androidx.annotation.Keep;

import com.quariria.key.components.implementation.http.request.BaseRequest;

@Keep
public class GetNfcKeyInfoRequest extends BaseRequest {
    @Override // com.quariria.key.components.implementation.http.request.BaseRequest
    protected String initOperation() {
        return "90";
    }

    public GetNfcKeyInfoRequest(String vin, String deviceId) {
        setParameters(encryptParameter(new Param(vin, deviceId)));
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
