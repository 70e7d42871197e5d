/*
 * Fetches, through getDeleteCardToken, the data needed to delete a device's NFC key for a vehicle,
 * and parses the clear JSON into DeleteNfcKeyBean. A failed call, an empty body or a parse that
 * yields nothing each returns code 20000 with no data.
 */
package com.quariria.key.nfc.interanl.dk.business;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.quariria.key.components.implementation.http.response.SimpleResponse;
import com.quariria.key.nfc.interanl.call.Call;
import com.quariria.key.nfc.interanl.call.Response;
import com.quariria.key.nfc.interanl.dk.DkRepository;
import com.quariria.key.nfc.interanl.dk.bean.DeleteNfcKeyBean;
import com.quariria.key.nfc.interanl.dk.response.DkNfcResponse;

public class QueryDeleteTokenFromServer implements Call<DeleteNfcKeyBean> {
    private final String vin;
    private final String deviceId;

    public QueryDeleteTokenFromServer(String vin, String deviceId) {
        this.vin = vin;
        this.deviceId = deviceId;
    }

    @Override
    public Response<DeleteNfcKeyBean> execute() {
        return getResult(DkRepository.getInstance().getDeleteCardToken(vin, deviceId));
    }

    private Response<DeleteNfcKeyBean> getResult(DkNfcResponse response) {
        if (!response.isSuccess()) {
            return new Response<>(20000);
        }

        SimpleResponse simpleResponse = response.getServerResult();
        String resultJson = simpleResponse.getClearJson();
        if (TextUtils.isEmpty(resultJson)) {
            return new Response<>(20000);
        }

        DeleteNfcKeyBean result = null;

        // A parse exception is printed and swallowed, so the null check below handles it. The JSON
        // literal null also parses to null without throwing.
        try {
            result = new Gson().fromJson(resultJson, DeleteNfcKeyBean.class);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (null == result) {
            return new Response<>(20000);
        }

        // Unlike the failure paths, success passes the repository's own code through rather than a
        // fixed value.
        return new Response<>(response.getCode(), "success", result);
    }
}
