/*
 * Sends a mobile number as the request body. The constructor wraps the number in Param and stores
 * the result of encryptParameter as the parameters. initOperation returns the fixed operation code
 * "85".
 */
package com.quariria.key.nfc.interanl.dk.request;

import androidx.annotation.Keep;

import com.quariria.key.components.implementation.http.request.BaseRequest;

/**
 * 查询SIM卡信息.
 */
@Keep
public class GetSimCardInfoRequest extends BaseRequest {

    @Override
    protected String initOperation() {
        // HttpConstant.TYPE_QUERY_SIM_CARD_INFO.
        return "85";
    }

    public GetSimCardInfoRequest(String mobileNo) {
        setParameters(encryptParameter(new Param(mobileNo)));
    }

    /**
     * body.
     */
    @Keep
    @SuppressWarnings("WeakerAccess")
    public static class Param {
        public String mobileNo;

        public Param(String mobileNo) {
            this.mobileNo = mobileNo;
        }
    }
}
