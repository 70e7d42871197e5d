/*
 * Sends a pass's personalization data to the server through the shared DkNfcRequester and turns
 * the reply into a Response holding a PersonalizedKeyBean. The constructor fixes all five request
 * fields. query sends them and passes the reply straight to parseResponse. parseResponse returns
 * code 0 only when the server call succeeded and its clear JSON parses to a usable bean; otherwise
 * it returns code 20000.
 */
package com.quariria.key.nfc.interanl.dk.command;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.quariria.key.components.implementation.http.response.SimpleResponse;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.nfc.interanl.call.Response;
import com.quariria.key.nfc.interanl.dk.DkNfcRequester;
import com.quariria.key.nfc.interanl.dk.bean.PersonalizedKeyBean;
import com.quariria.key.nfc.interanl.dk.response.DkNfcResponse;

/**
 * Sends the wallet personalization data to the server and parses the personalized key it returns.
 */
public final class PersonalizeKeyRequest {
    private final String appId;
    private final String passId;
    private final int type;
    private final String deviceInfo;
    private final String cardCert;

    public PersonalizeKeyRequest(String appId, String passId, int type, String deviceInfo, String cardCert) {
        this.appId = appId;
        this.passId = passId;
        this.type = type;
        this.deviceInfo = deviceInfo;
        this.cardCert = cardCert;
    }

    public Response<PersonalizedKeyBean> query() {
        DkNfcRequester requester = DkNfcRequester.getInstance();
        DkNfcResponse result = requester.requestPersonalize(appId, passId, type, deviceInfo, cardCert);
        return parseResponse(result);
    }

    /**
     * Three failures share code 20000 and one message: the call failed, clearJson is null or
     * empty, or the parsed bean is unusable.
     */
    private Response<PersonalizedKeyBean> parseResponse(DkNfcResponse response) {
        SimpleResponse result = response.getServerResult();
        if (!response.isSuccess()) {
            return new Response<>(20000, "服务端下发个性化数据异常",null);
        }

        String clearJson = result.getClearJson();
        // Only the length is logged, not the personalization content; a null body is logged as 0.
        LogUtils.i(this,"query personalize length is " + (clearJson == null ? 0 : clearJson.length()));
        if (TextUtils.isEmpty(clearJson)) {
            return new Response<>(20000, "服务端下发个性化数据异常",null);
        }
        PersonalizedKeyBean bean = null;
        // A Gson parse error is caught and logged, so bean stays null and the check below returns
        // 20000 instead of throwing.
        try {
            Gson gson = new Gson();
            bean = gson.fromJson(clearJson, PersonalizedKeyBean.class);
        } catch (Exception e) {
            LogUtils.e(this,"catch exception when parse HWPersonalizedKeyBean " + e.getMessage());
        }
        // A bean counts as usable if it has a non-empty token or a non-null personalizeInfo; for
        // example {"token":""} with no personalizeInfo is rejected.
        if (bean == null || (TextUtils.isEmpty(bean.getToken()) && bean.getPersonalizeInfo() == null)) {
            return new Response<>(20000, "服务端下发个性化数据异常",null);
        }
        return new Response<>(0,"NFC:success", bean);
    }
}
