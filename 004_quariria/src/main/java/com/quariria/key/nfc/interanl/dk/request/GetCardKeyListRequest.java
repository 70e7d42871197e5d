/*
 * Builds a paged list request for operation "87". A vin, page number, page size and page flag are
 * wrapped in Param, passed through encryptParameter and set as parameters.
 */
package com.quariria.key.nfc.interanl.dk.request;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import com.quariria.key.components.implementation.http.request.BaseRequest;

@Keep
public class GetCardKeyListRequest extends BaseRequest {
    @Override // com.quariria.key.components.implementation.http.request.BaseRequest
    protected String initOperation() {
        return "87";
    }

    public GetCardKeyListRequest(@NonNull String vin, int pageNo, int pageSize, boolean pageFlag) {
        setParameters(encryptParameter(new Param(vin, pageNo, pageSize, pageFlag)));
    }

    @Override // com.quariria.key.components.implementation.http.request.BaseRequest
    protected String encryptParameter(Object params) {
        return super.encryptParameter(params);
    }

    @Keep
    public static class Param {
        public boolean pageFlag;
        public int pageNo;
        public int pageSize;
        public String vin;

        public Param(@NonNull String vin, int pageNo, int pageSize, boolean pageFlag) {
            this.vin = vin;
            this.pageNo = pageNo;
            this.pageSize = pageSize;
            this.pageFlag = pageFlag;
        }
    }
}
