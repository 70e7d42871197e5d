/*
 * Builds an encrypted request body of a text to be signed and a brand, sent under operation code
 * "93".
 */
package com.quariria.key.nfc.interanl.dk.request;

import androidx.annotation.Keep;

import com.quariria.key.components.implementation.http.request.BaseRequest;

/**
 * 签名数据请求.
 */
@Keep
public class QuerySignDataRequest extends BaseRequest {

    @Override
    protected String initOperation() {
        return "93";
    }

    public QuerySignDataRequest(String planText,String brand) {
        setParameters(encryptParameter(new Param(planText,brand)));
    }

    /**
     * body.
     */
    @Keep
    @SuppressWarnings("WeakerAccess")
    public static class Param {
        public String planText;
        public String brandType;

        /**
         * The constructor argument brand is stored in the field brandType, so any code reading
         * Param must use brandType.
         */
        public Param(String planText,String brand) {
            this.planText = planText;
            this.brandType = brand;
        }
    }
}
