/*
 * Fetches pass data for a key id and token and parses the decrypted JSON into a PassDataBean. It
 * returns code 0 only when the bean's pass string is non-empty; any other outcome gives 20000.
 */
package com.quariria.key.nfc.interanl.dk.command;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.quariria.key.components.implementation.http.response.SimpleResponse;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.nfc.interanl.call.Response;
import com.quariria.key.nfc.interanl.dk.DkNfcRequester;
import com.quariria.key.nfc.interanl.dk.bean.PassDataBean;
import com.quariria.key.nfc.interanl.dk.response.DkNfcResponse;

/**
 * Pass Data查询
 */
public final class PassDataQuery {

    private final String keyId;
    private final String token;

    public PassDataQuery(String keyId,String token) {
        this.keyId = keyId;
        this.token = token;
    }

    public Response<PassDataBean> getPassData() {
        DkNfcResponse dkNfcResponse = DkNfcRequester.getInstance().getPassData(keyId,token);
        return parsePassData(dkNfcResponse);
    }

    private Response<PassDataBean> parsePassData(DkNfcResponse dkNfcResponse) {

        // This is read before the success check, but it is used only after the check passes.
        SimpleResponse passDataResponse = dkNfcResponse.getServerResult();
        if (!dkNfcResponse.isSuccess()) {
            return new Response<>(20000);
        }

        String passStr = passDataResponse.getClearJson();
        // Logs only the length of the decrypted pass data.
        LogUtils.v(this, "请求PassData结果长度：" + (passStr == null ? 0 : passStr.length()));
        if (TextUtils.isEmpty(passStr)) {
            return new Response<>(20000);
        }

        // This stays null if Gson throws, so a parse error reaches the combined check below rather
        // than returning early.
        PassDataBean passDataBean = null;

        try {
            passDataBean = new Gson().fromJson(passStr, PassDataBean.class);
        } catch (Exception e) {
            LogUtils.e(this, "parse PassDataBean catch error "+ e.getMessage());
        }

        // A bean that parses but whose getPassStr is null or empty also fails, so a success
        // response always carries a non-empty pass string.
        if (passDataBean == null || TextUtils.isEmpty(passDataBean.getPassStr())) {
            return new Response<>(20000);
        }

        return new Response<>(0, "success", passDataBean);
    }
}
