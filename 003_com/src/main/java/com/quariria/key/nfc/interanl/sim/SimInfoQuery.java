/*
 * Fetches SIM card info for one card id through DkNfcRequester and parses the server's clear JSON
 * into a SimCardInfo with Gson. Each failed step returns code 20000 with the same message and a
 * null result, and only a parsed object gives code 0.
 */
package com.quariria.key.nfc.interanl.sim;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.quariria.key.components.implementation.http.response.SimpleResponse;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.nfc.interanl.call.Response;
import com.quariria.key.nfc.interanl.dk.DkNfcRequester;
import com.quariria.key.nfc.interanl.dk.bean.SimCardInfo;
import com.quariria.key.nfc.interanl.dk.response.DkNfcResponse;

public final class SimInfoQuery {

    private String cardId;

    public SimInfoQuery(String cardId) {
        this.cardId = cardId;
    }

    public final Response<SimCardInfo> querySimInfo() {
        DkNfcResponse sdkNfcResponse = DkNfcRequester.getInstance().getSimCardInfo(cardId);
        SimpleResponse simpleResponse = sdkNfcResponse.getServerResult();
        if (!sdkNfcResponse.isSuccess()) {
            return new Response<>(20000, "查询SIM卡信息数据异常", null);
        }
        String result = sdkNfcResponse.getServerResult().getClearJson();
        LogUtils.i(this, "query sim info result is " + result);
        // This checks the same clear JSON that was read into result just above, so empty text
        // stops here before Gson is called.
        if (TextUtils.isEmpty(simpleResponse.getClearJson())) {
            return new Response<>(20000, "查询SIM卡信息数据异常", null);
        }
        // Whitespace-only text passes the emptiness check, but Gson turns it into null here, and
        // the next check maps that to code 20000.
        SimCardInfo simCardInfo = new Gson().fromJson(result, SimCardInfo.class);
        if (simCardInfo == null) {
            return new Response<>(20000, "查询SIM卡信息数据异常", null);
        }

        return new Response<>(0, "query sim card info success", simCardInfo);
    }
}
