/*
 * Builds the personalization request for a SIM-based key under operation code "91", the same code
 * GetPersonalizeRequest uses. Its encrypted Param carries vin, mobile number, operation type and
 * device ID.
 */
package com.quariria.key.nfc.interanl.dk.request;

import androidx.annotation.Keep;

import com.quariria.key.components.implementation.http.request.BaseRequest;

/**
 * SIM卡个性化请求.
 */
@Keep
public class GetPersonalizeForSimRequest extends BaseRequest {
    public GetPersonalizeForSimRequest( String vin, String mobileNo, int operationType,String deviceId) {
        setParameters(encryptParameter(new Param(vin, mobileNo, operationType,deviceId)));
    }

    @Override
    protected String initOperation() {
        return "91";
    }

    /**
     * body.
     */
    @Keep
    @SuppressWarnings("WeakerAccess")
    public static class Param {
        public String vin;
        public String keyId;
        public String deviceId;
        public String model;
        public String system;
        public String brand;
        public Object walletObject;
        public int keyOperationType;
        public String mobileNo;

        /**
         * The Param has GetPersonalizeRequest's fields plus mobileNo. It fills keyId, model,
         * system and walletObject with empty strings and sets brand to "SIM" instead of reading
         * the device build.
         */
        public Param( String vin, String mobileNo, int keyOperationType,String deviceId) {
            this.vin = vin;
            this.keyId = "";
            this.keyOperationType = keyOperationType;
            this.deviceId = deviceId;
            this.mobileNo = mobileNo;
            this.model = "";
            this.system = "";
            this.brand = "SIM";
            this.walletObject = "";
        }
    }
}
