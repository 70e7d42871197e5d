/*
 * Builds a request for operation "88" carrying a single card number. Its Param shape matches
 * GetCancelReportLossNfcKeyRequest, which uses operation "89".
 */
package com.quariria.key.nfc.interanl.dk.request;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import com.quariria.key.components.implementation.http.request.BaseRequest;

@Keep
public class GetNfcReportLossKeyRequest extends BaseRequest {
    @Override // com.quariria.key.components.implementation.http.request.BaseRequest
    protected String initOperation() {
        return "88";
    }

    public GetNfcReportLossKeyRequest(@NonNull String cardId) {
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
