/*
 * Fetches key info for a key id and token and parses the decrypted JSON body into an NfcKeyInfo.
 * On success it returns that object with code 0 and the message "NFC:Success"; every failure path
 * collapses to code 20000.
 */
package com.quariria.key.nfc.interanl.dk.command;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.quariria.key.components.implementation.http.response.SimpleResponse;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.nfc.interanl.call.Response;
import com.quariria.key.nfc.interanl.dk.DkNfcRequester;
import com.quariria.key.nfc.interanl.dk.bean.NfcKeyInfo;
import com.quariria.key.nfc.interanl.dk.response.DkNfcResponse;

public final class KeyInfoQuery {

    private final String keyId;
    private final String token;

    public KeyInfoQuery(String keyId,String token) {
        this.keyId = keyId;
        this.token = token;
    }

    /**
     * The request and the parsing both run on the calling thread, and the method returns once the
     * requester returns.
     */
    public Response<NfcKeyInfo> getKeyInfo() {
        DkNfcResponse dkNfcResponse = DkNfcRequester.getInstance().getNfcKeyInfo(keyId,token);
        return parseKeyInfo(dkNfcResponse);
    }

    private Response<NfcKeyInfo> parseKeyInfo(DkNfcResponse dkNfcResponse) {
        // A null response from the requester is handled here, before anything is dereferenced.
        if (dkNfcResponse == null){
            return new Response<>(20000);
        }
        // This is read before the success check, but it is used only once the check passes.
        SimpleResponse infoResponse = dkNfcResponse.getServerResult();
        if (!dkNfcResponse.isSuccess()){
            return new Response<>(20000);
        }

        String keyInfoStr = infoResponse.getClearJson();
        // Logs only the length of the decrypted key info.
        LogUtils.i(this, "NFC key info length: " + (keyInfoStr == null ? 0 : keyInfoStr.length()));
        if(TextUtils.isEmpty(keyInfoStr)){
            return new Response<>(20000);
        }

        // This stays null if Gson throws, so a parse error reaches the 20000 check below instead
        // of returning early.
        NfcKeyInfo nfcKeyInfo = null;

        try {
            nfcKeyInfo = new Gson().fromJson(keyInfoStr, NfcKeyInfo.class);
        } catch (Exception e) {
            LogUtils.e(this, "catch exception when parse HWPersonalizedKeyBean " + e.getMessage());
        }
        // Both a parse exception and a null parse result end here with 20000.
        if (nfcKeyInfo == null) {
            return new Response<>(20000);
        }

        return new Response<>(0, "NFC:Success", nfcKeyInfo);
    }
}
