/*
 * Builds the request body for reporting an NFC card as lost. A Param with the card number is
 * encrypted by the inherited encryptParameter, stored, and sent under operation code "88".
 */
package com.quariria.key.nfc.interanl.dk.request;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import com.quariria.key.components.implementation.http.request.BaseRequest;

/**
 * 挂失Nfc钥匙.
 */
@Keep
public class GetNfcReportLossKeyRequest extends BaseRequest {


    @Override
    protected String initOperation() {
        return "88";
    }

    public GetNfcReportLossKeyRequest(@NonNull String cardNo) {
        setParameters(encryptParameter(new Param(cardNo)));
    }

    /**
     * Delegates unchanged to BaseRequest, so the body is encrypted exactly as in the other
     * requests.
     */
    @Override
    protected String encryptParameter(Object parameter) {
        return super.encryptParameter(parameter);
    }
    /**
     * body.
     */
    @Keep
    @SuppressWarnings("WeakerAccess")
    public static class Param {
        public String cardNo;
        public Param(@NonNull String cardNo) {
            this.cardNo = cardNo;
        }
    }
}
