/*
 * Builds a request for operation "93" carrying a plain text value and a brand type, wrapped in
 * Param, passed through encryptParameter and set as the request parameters.
 */
package com.quariria.key.nfc.interanl.dk.request;

import androidx.annotation.Keep;

import com.quariria.key.components.implementation.http.request.BaseRequest;

@Keep
public class QuerySignDataRequest extends BaseRequest {
    @Override // com.quariria.key.components.implementation.http.request.BaseRequest
    protected String initOperation() {
        return "93";
    }

    public QuerySignDataRequest(String planText, String brandType) {
        setParameters(encryptParameter(new Param(planText, brandType)));
    }

    @Keep
    public static class Param {
        public String brandType;
        public String planText;

        /**
         * The argument order is planText then brandType, the same as the outer constructor.
         */
        public Param(String planText, String brandType) {
            this.planText = planText;
            this.brandType = brandType;
        }
    }
}
