/*
 * Sends the outcome of an NFC operation to the requester's nfcOperation and returns the decrypted
 * reply string. The outcome consists of a key id, type, token, code and data.
 */
package com.quariria.key.nfc.interanl.dk.command;

import android.text.TextUtils;

import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.nfc.interanl.call.Response;
import com.quariria.key.nfc.interanl.dk.DkNfcRequester;
import com.quariria.key.nfc.interanl.dk.response.DkNfcResponse;

/**
 * NFC结果上送
 */
public final class NfcResultUploader {

    private String keyId;
    private String token;
    private int type;
    private int code;
    private String data;

    public NfcResultUploader(String keyId, int type, String token, int code, String data) {
        this.keyId = keyId;
        this.token = token;
        this.type = type;
        this.code = code;
        this.data = data;
    }

    public Response<String> upload() {
        DkNfcResponse response = DkNfcRequester.getInstance().nfcOperation(keyId, type, token, code, data);

        // A null server result is checked here as well, so a successful request with no result
        // gives the 20000 failure instead of a NullPointerException.
        if (!response.isSuccess() || response.getServerResult() == null) {
            return new Response<>(20000, "NFC结果上送失败", null);
        }

        String result = response.getServerResult().getClearJson();
        LogUtils.i(this, "NFC result  upload is " + result);
        if (TextUtils.isEmpty(result)) {
            return new Response<>(20000, "NFC结果上送失败", null);
        }

        // Success carries the raw reply string, not a parsed bean.
        return new Response<>(0, "NFC结果上送成功", result);
    }
}
