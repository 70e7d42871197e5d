/*
 * Asks DkRepository whether the SIM card of a mobile number has already had a card opened, and
 * returns the server's clear JSON as a raw string rather than a parsed bean.
 */
package com.quariria.key.nfc.interanl.sim.business.subbusiness;

import android.text.TextUtils;

import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.nfc.interanl.call.Call;
import com.quariria.key.nfc.interanl.call.Response;
import com.quariria.key.nfc.interanl.dk.DkRepository;
import com.quariria.key.nfc.interanl.dk.response.DkNfcResponse;

/**
 * query sim has card.
 */
public class QuerySimHasCard implements Call<String> {

    private final String mobileNo;

    public QuerySimHasCard(String mobileNo) {
        this.mobileNo = mobileNo;
    }

    @Override
    public Response<String> execute() {
        DkNfcResponse nfcResponse = DkRepository.getInstance().queryHasSimCard(mobileNo);
        return getResult(nfcResponse);
    }

    private Response<String> getResult(DkNfcResponse nfcResponse) {

        // Unlike the sibling calls, this also checks for a null server result, so getClearJson
        // below is only reached on a non-null one.
        if (!nfcResponse.isSuccess() || nfcResponse.getServerResult() == null) {
            return new Response<>(20000, "查询SIM卡是否有开过卡异常", null);
        }
        String resultJson = nfcResponse.getServerResult().getClearJson();
        LogUtils.i(this, "query sim has card result is " + resultJson);
        if (TextUtils.isEmpty(resultJson)) {
            return new Response<>(20000, "查询SIM卡是否有开过卡异常", null);
        }
        // Any non-empty text counts as success, and callers have to read its content themselves.
        return new Response<>(0, "query sim card info success", resultJson);
    }


}
