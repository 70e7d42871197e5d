/*
 * Calls the requester's reportLossNfcKey for one key id and reports the outcome with no payload.
 */
package com.quariria.key.nfc.interanl.dk.command;

import androidx.annotation.NonNull;

import com.quariria.key.nfc.interanl.call.Response;
import com.quariria.key.nfc.interanl.dk.DkNfcRequester;
import com.quariria.key.nfc.interanl.dk.response.DkNfcResponse;

/**
 * NFC钥匙释放
 */
public final class NfcKeyReleaser {

    private String keyId;

    public NfcKeyReleaser(@NonNull String id) {
        keyId = id;
    }

    public Response<Object> release() {
        DkNfcResponse dkNfcResponse = DkNfcRequester.getInstance().reportLossNfcKey(keyId);

        if (!dkNfcResponse.isSuccess()) {
            return new Response<>(20000);
        }

        // On success, the requester's code is passed through, not the fixed 0 that KeyCheck
        // returns.
        return new Response<>(dkNfcResponse.getCode(), "success", null);

    }

}
