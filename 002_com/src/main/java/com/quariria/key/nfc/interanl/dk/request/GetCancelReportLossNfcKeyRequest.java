/*
 * Builds the request to cancel a loss report on an NFC card. The card number is wrapped in a
 * Param, encrypted by the inherited encryptParameter and stored as the parameters, under operation
 * code "89".
 */
package com.quariria.key.nfc.interanl.dk.request;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import com.quariria.key.components.implementation.http.request.BaseRequest;

/**
 * 取消挂失Nfc钥匙.
 */
@Keep
public class GetCancelReportLossNfcKeyRequest extends BaseRequest {


    @Override
    protected String initOperation() {
        return "89";
    }

    /**
     * cardNo is marked non-null only by annotation; nothing here checks it.
     */
    public GetCancelReportLossNfcKeyRequest(@NonNull String cardNo) {
        setParameters(encryptParameter(new Param(cardNo)));
    }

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
