/*
 * Reports the outcome of an NFC key operation. The constructor copies vin, operation type, device
 * id, status and brand into one Param and stores its encrypted form as the request parameters.
 * initOperation returns "112".
 */
package com.quariria.key.nfc.interanl.dk.request;

import androidx.annotation.Keep;

import com.quariria.key.components.implementation.http.request.BaseRequest;

/**
 * NFC钥匙操作结果回传.
 */
@Keep
public class NFCOperationRequest extends BaseRequest {

    @Override
    protected String initOperation() {
        // HttpConstant.NFC_OPERATION_RESULT_UPLOAD.
        return "112";
    }

    public NFCOperationRequest(String vin, int operationType, String deviceId, int status, String brand) {
        setParameters(encryptParameter(new Param(vin, operationType, deviceId, status, brand)));
    }

    /**
     * body.
     */
    @Keep
    @SuppressWarnings("WeakerAccess")
    public static class Param {
        public String vin;
        public int operationType;
        public String deviceId;
        public int status;
        public String brand;

        /**
         * Takes its arguments in the same order as the outer constructor, which passes them
         * straight through: vin, operationType, deviceId, status, brand.
         */
        public Param(String vin, int operationType, String deviceId, int status, String brand) {
            this.vin = vin;
            this.operationType = operationType;
            this.deviceId = deviceId;
            this.status = status;
            this.brand = brand;
        }
    }
}
