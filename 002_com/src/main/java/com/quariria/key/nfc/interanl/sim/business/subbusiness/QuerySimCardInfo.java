/*
 * Finds out whether the SIM card of a mobile number can take an NFC key. execute calls
 * DkRepository.queryCanAddSimNFC, and getResult parses the server's clear JSON into a SimCardInfo.
 * A failed call, empty JSON or a null parse each give code 20000 with no result, and otherwise
 * code 0 carries the bean.
 */
package com.quariria.key.nfc.interanl.sim.business.subbusiness;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.quariria.key.components.implementation.http.response.SimpleResponse;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.nfc.interanl.call.Call;
import com.quariria.key.nfc.interanl.call.Response;
import com.quariria.key.nfc.interanl.dk.DkRepository;
import com.quariria.key.nfc.interanl.dk.bean.SimCardInfo;
import com.quariria.key.nfc.interanl.dk.response.DkNfcResponse;

/** check if sim card can start nfc key.
 *
 */
public class QuerySimCardInfo implements Call<SimCardInfo> {

    private String mobileNo;

    public QuerySimCardInfo(String mobileNo) {
        this.mobileNo = mobileNo;
    }

    @Override
    public Response<SimCardInfo> execute() {
        DkNfcResponse nfcResponse = DkRepository.getInstance().queryCanAddSimNFC(mobileNo);
        return getResult(nfcResponse);
    }

    private Response<SimCardInfo> getResult(DkNfcResponse nfcResponse) {
        SimpleResponse response = nfcResponse.getServerResult();
        if (!nfcResponse.isSuccess()) {
            return new Response<>(20000, "查询SIM卡信息数据异常", null);
        }
        String resultJson = nfcResponse.getServerResult().getClearJson();
        LogUtils.i(this, "query sim info result is " + resultJson);
        // Whitespace-only text passes this check, but Gson returns null for it, so the next check
        // turns it into code 20000.
        if (TextUtils.isEmpty(response.getClearJson())) {
            return new Response<>(20000, "查询SIM卡信息数据异常", null);
        }
        // If the JSON is malformed, the JsonSyntaxException that Gson throws is not caught here
        // and passes out of execute.
        SimCardInfo resultBean = new Gson().fromJson(resultJson, SimCardInfo.class);
        if (null == resultBean) {
            return new Response<>(20000, "查询SIM卡信息数据异常", null);
        }
        return new Response<>(0, "query sim card info success", resultBean);
    }


}
