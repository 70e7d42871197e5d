/*
 * Sends an applet registration result string to the server through DkRepository and returns the
 * server's clear JSON as the payload of a Response. A failed call or empty JSON both map to code
 * 20000; otherwise the code is 0 with the message "success".
 */
package com.quariria.key.nfc.interanl.dk.business;

import android.text.TextUtils;

import com.quariria.key.components.implementation.http.response.SimpleResponse;
import com.quariria.key.nfc.interanl.call.Call;
import com.quariria.key.nfc.interanl.call.Response;
import com.quariria.key.nfc.interanl.dk.DkRepository;
import com.quariria.key.nfc.interanl.dk.response.DkNfcResponse;

public class VerifyRegisterResult implements Call<String> {

    private final String registerResult;

    public VerifyRegisterResult(String result) {
        registerResult = result;
    }

    @Override
    public Response<String> execute() {
        return getResult(DkRepository.getInstance().verifyRegisterAppletResult(registerResult));
    }

    private Response<String> getResult(DkNfcResponse response) {
        // The server result is read before the success check, but the failure branch never uses
        // it.
        SimpleResponse resultContent = response.getServerResult();
        if (!response.isSuccess()) {
            return new Response<>(20000);
        }
        String resultJson = resultContent.getClearJson();
        if (TextUtils.isEmpty(resultJson)) {
            return new Response<>(20000);
        }
        return new Response<>(0, "success", resultJson);
    }

}
