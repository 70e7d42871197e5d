/*
 * Builds an encrypted request body holding only a mobile number, sent under operation code "111".
 */
package com.quariria.key.nfc.interanl.dk.request;

import androidx.annotation.Keep;

import com.quariria.key.components.implementation.http.request.BaseRequest;

/**
 * 查询手机号是否有SIM卡钥匙.
 */
@Keep
public class QueryHasSimCardRequest extends BaseRequest {


    @Override
    protected String initOperation() {
        return "111";
    }

    /**
     * The number is sent as given, with no format check or normalization here.
     */
    public QueryHasSimCardRequest(String mobileNo) {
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
