/*
 * Sends a parameter map and a brand type to the repository's sign-data request and parses the
 * clear JSON into SignDataBean. Unlike the other classes in this package it does not implement
 * Call, though it offers the same execute method. Every failure returns code 20000, and success
 * keeps the repository's code.
 */
package com.quariria.key.nfc.interanl.dk.business;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.quariria.key.components.implementation.http.response.SimpleResponse;
import com.quariria.key.nfc.interanl.call.Response;
import com.quariria.key.nfc.interanl.dk.DkRepository;
import com.quariria.key.nfc.interanl.dk.response.DkNfcResponse;
import com.quariria.key.nfc.interanl.wallet.quariria.vivo.business.bean.SignDataBean;

import java.util.HashMap;
import java.util.Map;

public class QuerySignDataFromServer{
    private final Map<String, String> params;
    private final String brandType;

    public QuerySignDataFromServer(Map<String, String> params, String brandType) {
        // A null map is replaced by an empty HashMap, so the repository never receives null. A
        // non-null map is kept by reference, so the caller's later changes take effect in execute.
        if (null == params) {
            this.params = new HashMap<>();
        } else {
            this.params = params;
        }
        this.brandType = brandType;
    }

    public Response<SignDataBean> execute() {
        return getResult(DkRepository.getInstance().requestSignData(params, brandType));
    }

    private Response<SignDataBean> getResult(DkNfcResponse response) {
        if (!response.isSuccess()) {
            return new Response<>(20000);
        }

        SimpleResponse simpleResponse = response.getServerResult();
        String resultJson = simpleResponse.getClearJson();
        if (TextUtils.isEmpty(resultJson)) {
            return new Response<>(20000);
        }

        SignDataBean result = null;
        try {
            result = new Gson().fromJson(resultJson, SignDataBean.class);
        } catch (Exception e) {
            return new Response<>(20000);
        }

        // A bean counts only when it parsed and carries non-empty sign data.
        if (null == result || TextUtils.isEmpty(result.getSignData()) ) {
            return new Response<>(20000);
        }

        return new Response<>(response.getCode(), "success", result);
    }
}
