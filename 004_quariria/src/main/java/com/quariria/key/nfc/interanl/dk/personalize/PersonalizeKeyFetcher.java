/*
 * Fetches personalization data for a key through NfcRequestHelper and turns the reply into a
 * Response holding a PersonalizedKeyBean. The constructor fixes all request inputs,
 * requestPersonalizeKey hands them to the helper's shared instance, and parseResponse checks in
 * turn the success flag, a non-empty clear JSON body and the parsed bean's contents. Every failure
 * path returns code 20000 with the same error text and a null bean, and only a usable bean returns
 * code 0 with "NFC:success".
 */
package com.quariria.key.nfc.interanl.dk.personalize;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.quariria.key.components.implementation.http.response.SimpleResponse;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.nfc.interanl.call.Response;
import com.quariria.key.nfc.interanl.digitalkey.NfcRequestHelper;
import com.quariria.key.nfc.interanl.dk.bean.PersonalizedKeyBean;
import com.quariria.key.nfc.interanl.dk.response.DkNfcResponse;

public final class PersonalizeKeyFetcher {
    private final String deviceId;
    private final int keyOperationType;
    private final String keyId;
    private final String vin;
    private final String walletObject;

    public PersonalizeKeyFetcher(String vin, String keyId, int keyOperationType, String walletObject, String deviceId) {
        this.vin = vin;
        this.keyId = keyId;
        this.keyOperationType = keyOperationType;
        this.walletObject = walletObject;
        this.deviceId = deviceId;
    }

    public final Response<PersonalizedKeyBean> requestPersonalizeKey() {
        // The constructor's inputs go to the helper in the order vin, keyId, keyOperationType,
        // walletObject, deviceId, and the helper's reply goes straight into parseResponse.
        return parseResponse(NfcRequestHelper.getInstance().requestPersonalize(this.vin, this.keyId, this.keyOperationType, this.walletObject, this.deviceId));
    }

    private Response<PersonalizedKeyBean> parseResponse(DkNfcResponse response) {
        // The server result is read before the success check but is only used after it.
        SimpleResponse serverResult = response.getServerResult();
        if (!response.isSuccess()) {
            return new Response<>(20000, "服务端下发个性化数据异常", null);
        }
        String clearJson = serverResult.getClearJson();
        LogUtils.i(this, "query personalize received");
        // TextUtils.isEmpty treats both null and "" as empty, so either one gives the 20000
        // response.
        if (TextUtils.isEmpty(clearJson)) {
            return new Response<>(20000, "服务端下发个性化数据异常", null);
        }
        // For example, JSON with an empty token but a non-null personalizeInfo passes the final
        // check, while JSON with neither gives 20000.
        PersonalizedKeyBean personalizedKeyBean = null;
        try {
            personalizedKeyBean = (PersonalizedKeyBean) new Gson().fromJson(clearJson, PersonalizedKeyBean.class);
        } catch (Exception e) {
            LogUtils.e(this, "catch exception when parse HWPersonalizedKeyBean " + e.getMessage());
        }
        // Either a token or personalization info makes the result usable
        return (personalizedKeyBean == null || (TextUtils.isEmpty(personalizedKeyBean.getToken()) && personalizedKeyBean.getPersonalizeInfo() == null)) ? new Response<>(20000, "服务端下发个性化数据异常", null) : new Response<>(0, "NFC:success", personalizedKeyBean);
    }
}
