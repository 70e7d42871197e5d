/*
 * Builds the request body for removing a SIM-based NFC key. A Param holding vin, mobile number and
 * device ID is passed through BaseRequest.encryptParameter and stored with setParameters, under
 * operation code "92".
 */
package com.quariria.key.nfc.interanl.dk.request;

import androidx.annotation.Keep;

import com.quariria.key.components.implementation.http.request.BaseRequest;

/**
 * SIM卡删除钥匙请求.
 */
@Keep
public class DeleteSimNfcKeyRequest extends BaseRequest {
    public DeleteSimNfcKeyRequest(String vin,String mobileNo,String deviceId) {
        setParameters(encryptParameter(new Param(vin, mobileNo,deviceId)));
    }

    @Override
    protected String initOperation() {
        return "92";
    }


    @Keep
    @SuppressWarnings("WeakerAccess")
    public static class Param {
        public String vin;
        public String deviceId;
        public String model;
        public String system;
        public String brand;
        public String mobileNo;

        /**
         * Model and system are sent as empty strings and brand as the literal "SIM", rather than
         * values from android.os.Build.
         */
        public Param(String vin,String mobileNo,String deviceId) {
            this.vin = vin;
            this.deviceId = deviceId;
            this.model = "";
            this.system = "";
            this.brand = "SIM";
            this.mobileNo = mobileNo;
        }
    }
}
