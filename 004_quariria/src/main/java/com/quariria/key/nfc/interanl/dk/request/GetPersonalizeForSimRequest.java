/*
 * Builds the SIM form of the personalize request. It uses operation "91" like
 * GetPersonalizeRequest and the same field names plus mobileNo, but sets brand to "SIM" and leaves
 * keyId, model, system and walletObject as empty strings.
 */
package com.quariria.key.nfc.interanl.dk.request;

import androidx.annotation.Keep;

import com.quariria.key.components.implementation.http.request.BaseRequest;

@Keep
public class GetPersonalizeForSimRequest extends BaseRequest {
    @Override // com.quariria.key.components.implementation.http.request.BaseRequest
    protected String initOperation() {
        return "91";
    }

    public GetPersonalizeForSimRequest(String vin, String mobileNo, int keyOperationType, String deviceId) {
        setParameters(encryptParameter(new Param(vin, mobileNo, keyOperationType, deviceId)));
    }

    @Keep
    public static class Param {
        public String brand;
        public String deviceId;
        public String keyId;
        public int keyOperationType;
        public String mobileNo;
        public String model;
        public String system;
        public String vin;
        public Object walletObject;

        public Param(String vin, String mobileNo, int keyOperationType, String deviceId) {
            this.vin = vin;
            // Callers cannot supply a key id here, so it is always the empty string.
            this.keyId = "";
            this.keyOperationType = keyOperationType;
            this.deviceId = deviceId;
            this.mobileNo = mobileNo;
            this.model = "";
            this.system = "";
            this.brand = "SIM";
            // walletObject is declared as Object, yet here it always holds an empty String.
            this.walletObject = "";
        }
    }
}
