/*
 * Queries the server through DkNfcRequester about one SIM card id and returns the reply's clear
 * JSON as an unparsed string, leaving its interpretation to the caller.
 */
package com.quariria.key.nfc.interanl.sim;

import android.text.TextUtils;

import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.nfc.interanl.call.Response;
import com.quariria.key.nfc.interanl.dk.DkNfcRequester;
import com.quariria.key.nfc.interanl.dk.response.DkNfcResponse;

public final class SimHasCardQuery {
    private final String cardId;

    public SimHasCardQuery(String cardId) {
        this.cardId = cardId;
    }

    public final Response<String> queryHasCard() {
        DkNfcResponse sdkNfcResponse = DkNfcRequester.getInstance().queryHasSimCard(this.cardId);
        // A failed request, a missing server result and an empty JSON string all end with code
        // 20000 and a null result; only non-empty JSON gives code 0.
        if (sdkNfcResponse.isSuccess() && sdkNfcResponse.getServerResult() != null) {
            String result = sdkNfcResponse.getServerResult().getClearJson();
            LogUtils.i(this, "query sim has card result is " + result);
            if (TextUtils.isEmpty(result)) {
                return new Response<>(20000, "查询SIM卡是否有开过卡异常", null);
            }
            return new Response<>(0, "query sim card info success", result);
        }
        return new Response<>(20000, "查询SIM卡是否有开过卡异常", null);
    }
}
