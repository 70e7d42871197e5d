/*
 * Calls the requester's cancelReportLossNfcKey for one key id and reduces the outcome to a
 * Response with no payload.
 */
package com.quariria.key.nfc.interanl.dk.command;

import androidx.annotation.NonNull;

import com.quariria.key.nfc.interanl.call.Response;
import com.quariria.key.nfc.interanl.dk.DkNfcRequester;
import com.quariria.key.nfc.interanl.dk.response.DkNfcResponse;

public final class KeyCheck {

    private String keyId;

    public KeyCheck(@NonNull String id) {
        keyId = id;
    }

    /**
     * 取消NFC钥匙挂失
     */
    public Response<Object> check() {
        DkNfcResponse dkNfcResponse = DkNfcRequester.getInstance().cancelReportLossNfcKey(keyId);

        // The server result is never read. Success gives code 0 with a null payload; anything else
        // gives 20000.
        if (!dkNfcResponse.isSuccess()) {
            return new Response<>(20000);
        }

        return new Response<>(0, "success", null);

    }

}
