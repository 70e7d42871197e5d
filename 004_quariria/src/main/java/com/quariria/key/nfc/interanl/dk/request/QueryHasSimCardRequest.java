/*
 * Builds a request for operation "111" carrying only a mobile number, wrapped in Param, passed
 * through encryptParameter and set as the request parameters.
 */
package com.quariria.key.nfc.interanl.dk.request;

import androidx.annotation.Keep;

import com.quariria.key.components.implementation.http.request.BaseRequest;

@Keep
public class QueryHasSimCardRequest extends BaseRequest {
    @Override // com.quariria.key.components.implementation.http.request.BaseRequest
    protected String initOperation() {
        return "111";
    }

    public QueryHasSimCardRequest(String mobileNo) {
        setParameters(encryptParameter(new Param(mobileNo)));
    }

    @Keep
    public static class Param {
        public String mobileNo;

        public Param(String mobileNo) {
            this.mobileNo = mobileNo;
        }
    }
}
