/*
 * Asks the server through DkNfcRequester to delete one SIM NFC key, identified by card number, key
 * id and app id. It then checks that the reply holds non-empty JSON that Gson can turn into a
 * DeleteNfcKeyBean. A failed request, empty JSON or a null bean each yields code 20000 with a null
 * result, and passing all three checks yields code 0 with true.
 */
package com.quariria.key.nfc.interanl.sim;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.quariria.key.components.implementation.http.response.SimpleResponse;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.nfc.interanl.call.Response;
import com.quariria.key.nfc.interanl.dk.DkNfcRequester;
import com.quariria.key.nfc.interanl.dk.bean.DeleteNfcKeyBean;
import com.quariria.key.nfc.interanl.dk.response.DkNfcResponse;

public final class SimNfcKeyDeleter {

    private final String cardNo;
    private final String keyId;
    private final String appId;

    public SimNfcKeyDeleter(final String cardNo, final String keyId, final String appId) {
        this.cardNo = cardNo;
        this.keyId = keyId;
        this.appId = appId;
    }

    public final Response<Boolean> deleteKey() {
        DkNfcResponse response = DkNfcRequester.getInstance().deleteSimNfcKey(cardNo, keyId, appId);
        SimpleResponse simpleResponse = response.getServerResult();
        if (!response.isSuccess()) {
            return new Response<>(20000, "删除SIM卡钥匙异常", null);
        }
        String json = response.getServerResult().getClearJson();
        LogUtils.i(this, "delete sim nfc key result is " + json);
        if (TextUtils.isEmpty(simpleResponse.getClearJson())) {
            return new Response<>(20000, "删除SIM卡钥匙异常", null);
        }
        // Only the presence of a parsed bean is checked here. None of its fields decide the
        // outcome, so any non-null object counts as a completed delete.
        DeleteNfcKeyBean deleteNfcKeyBean = new Gson().fromJson(json, DeleteNfcKeyBean.class);
        if (deleteNfcKeyBean == null) {
            return new Response<>(20000, "删除SIM卡钥匙异常", null);
        }

        return new Response<>(0, "delete sim nfc key failed", true);
    }

}
