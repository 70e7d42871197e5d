/*
 * Asks for the result of a SIM-card NFC key operation. vin, type and deviceId go into Param, whose
 * encrypted form becomes the request parameters, and initOperation returns "86".
 */
package com.quariria.key.nfc.interanl.dk.request;

import androidx.annotation.Keep;

import com.quariria.key.components.implementation.http.request.BaseRequest;

/**
 * 查询SIM卡NFC钥匙操作结果.
 */
@Keep
public class QuerySimNfcOperationResult extends BaseRequest {

    @Override
    protected String initOperation() {
        // HttpConstant.TYPE_QUERY_SIM_NFC_ENABLE_RESULT.
        return "86";
    }

    /**
     * Here type is a String, unlike the int operationType of NFCOperationRequest.
     */
    public QuerySimNfcOperationResult(String vin, String type, String deviceId) {
        setParameters(encryptParameter(new Param(vin, type, deviceId)));
    }

    /**
     * body.
     */
    @Keep
    @SuppressWarnings("WeakerAccess")
    public static class Param {
        public String vin;
        public String type;
        public String deviceId;

        public Param(String vin, String type, String deviceId) {
            this.vin = vin;
            this.type = type;
            this.deviceId = deviceId;
        }
    }
}
