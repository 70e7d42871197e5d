/*
 * Builds a request for operation "92" from a vin and device id. It adds the device's model, OS
 * release and brand from android.os.Build, then passes the Param through encryptParameter and
 * setParameters.
 */
package com.quariria.key.nfc.interanl.dk.request;

import android.os.Build;

import androidx.annotation.Keep;

import com.quariria.key.components.implementation.http.request.BaseRequest;

@Keep
public class GetDeleteTokenRequest extends BaseRequest {
    @Override // com.quariria.key.components.implementation.http.request.BaseRequest
    protected String initOperation() {
        return "92";
    }

    public GetDeleteTokenRequest(String vin, String deviceId) {
        setParameters(encryptParameter(new Param(vin, deviceId)));
    }

    @Keep
    public static class Param {
        public String brand;
        public String deviceId;
        public String model;
        public String system;
        public String vin;

        public Param(String vin, String deviceId) {
            this.vin = vin;
            this.deviceId = deviceId;
            // Build values are read when Param is constructed, so they describe the device the app
            // runs on. Brand is taken as reported, unlike in GetPersonalizeRequest.
            this.model = Build.MODEL;
            this.system = Build.VERSION.RELEASE;
            this.brand = Build.BRAND;
        }
    }
}
