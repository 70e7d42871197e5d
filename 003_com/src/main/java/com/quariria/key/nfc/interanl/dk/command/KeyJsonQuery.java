/*
 * Queries the register result for a key id and returns the decrypted body as a raw string with
 * code 0, without parsing it.
 */
package com.quariria.key.nfc.interanl.dk.command;

import android.text.TextUtils;

import com.quariria.key.components.implementation.http.response.SimpleResponse;
import com.quariria.key.nfc.interanl.call.Response;
import com.quariria.key.nfc.interanl.dk.DkNfcRequester;
import com.quariria.key.nfc.interanl.dk.response.DkNfcResponse;

public final class KeyJsonQuery {
    private final String keyId;

    public KeyJsonQuery(String keyId) {
        this.keyId = keyId;
    }

    public Response<String> query() {
        DkNfcResponse keyJsonResponse = DkNfcRequester.getInstance().verifyRegisterResult(keyId);
        SimpleResponse response = keyJsonResponse.getServerResult();
        // A failed request and an empty body both fall through to the single 20000 return at the
        // end.
        if (keyJsonResponse.isSuccess()) {
            String clearBody = response.getClearJson();
            if (!TextUtils.isEmpty(clearBody)) {
                return new Response<>(0, "success", clearBody);
            }
        }

        return new Response<>(20000);
    }
}
