/*
 * Builds a request carrying a vin, a mobile number and a device id. Brand is fixed to "SIM" and
 * model and system are left empty. The Param goes through encryptParameter and setParameters.
 */
package com.quariria.key.nfc.interanl.dk.request;

import androidx.annotation.Keep;

import com.quariria.key.components.implementation.http.request.BaseRequest;

@Keep
public class DeleteSimNfcKeyRequest extends BaseRequest {
    @Override // com.quariria.key.components.implementation.http.request.BaseRequest
    protected String initOperation() {
        // GetDeleteTokenRequest returns the same operation code. The two differ only in their
        // parameters.
        return "92";
    }

    public DeleteSimNfcKeyRequest(String vin, String mobileNo, String deviceId) {
        setParameters(encryptParameter(new Param(vin, mobileNo, deviceId)));
    }

    @Keep
    public static class Param {
        public String brand;
        public String deviceId;
        public String mobileNo;
        public String model;
        public String system;
        public String vin;

        public Param(String vin, String mobileNo, String deviceId) {
            this.vin = vin;
            this.deviceId = deviceId;
            // Model and system hold empty strings rather than null, whatever device runs the code.
            this.model = "";
            this.system = "";
            this.brand = "SIM";
            this.mobileNo = mobileNo;
        }
    }
}
