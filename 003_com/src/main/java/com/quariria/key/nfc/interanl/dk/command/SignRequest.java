/*
 * Asks the server for a signature for one pass ID and returns it as a SignBean; PassEnableTask
 * uses it before removing a pass from the wallet. querySign sends the request and hands the reply
 * to parseSign. parseSign returns code 0 only when the call succeeded and the clear JSON parses to
 * a bean with a non-empty sign; otherwise it returns code 20000.
 */
package com.quariria.key.nfc.interanl.dk.command;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.nfc.interanl.call.Response;
import com.quariria.key.nfc.interanl.dk.DkNfcRequester;
import com.quariria.key.nfc.interanl.dk.bean.SignBean;
import com.quariria.key.nfc.interanl.dk.response.DkNfcResponse;

public final class SignRequest {

    private final String passId;

    public SignRequest(String passId) {
        this.passId = passId;
    }

    public Response<SignBean> querySign() {
        DkNfcRequester requester = DkNfcRequester.getInstance();
        DkNfcResponse result = requester.requestSign(passId);
        return parseSign(result);
    }

    private Response<SignBean> parseSign(DkNfcResponse response) {
        if (!response.isSuccess()) {
            return new Response<>(20000);
        }

        String clearJson = response.getServerResult().getClearJson();
        // The whole clear JSON is written to the verbose log.
        LogUtils.v(this, "请求PassData结果：" + clearJson);

        if (TextUtils.isEmpty(clearJson)) {
            return new Response<>(20000);
        }

        SignBean signBean = null;
        // Parse errors are caught and logged, so a malformed body ends as code 20000 rather than
        // an exception.
        try {
            Gson gson = new Gson();
            signBean = gson.fromJson(clearJson, SignBean.class);
        } catch (Exception e) {
            LogUtils.e(this, "parse PassDataBean catch error " + e.getMessage());
        }
        if (signBean == null || TextUtils.isEmpty(signBean.getSign())) {
            return new Response<>(20000);
        }
        return new Response<>(0,"success",signBean);
    }


}
