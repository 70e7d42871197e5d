/*
 * Builds a request for operation "89" carrying one card number, passed through encryptParameter
 * and set as the request parameters.
 */
package com.quariria.key.nfc.interanl.dk.request;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import com.quariria.key.components.implementation.http.request.BaseRequest;

@Keep
public class GetCancelReportLossNfcKeyRequest extends BaseRequest {
    @Override // com.quariria.key.components.implementation.http.request.BaseRequest
    protected String initOperation() {
        return "89";
    }

    public GetCancelReportLossNfcKeyRequest(@NonNull String cardId) {
        setParameters(encryptParameter(new Param(cardId)));
    }

    @Override // com.quariria.key.components.implementation.http.request.BaseRequest
    protected String encryptParameter(Object params) {
        return super.encryptParameter(params);
    }

    @Keep
    public static class Param {
        public String cardNo;

        public Param(@NonNull String cardNo) {
            this.cardNo = cardNo;
        }
    }
}
