/*
 * Handles the HTTP result of a key revoke request and turns it into ExtendedEventCallback events.
 * onFinish is called only when the response's clear JSON parses to a bean whose result is true;
 * every other case calls onEvent with an error. Both paths first report analytics event 001006001
 * with the vehicle id, with state 0 for a failed request and 1 for a received response.
 */
package com.quariria.key.business;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.quariria.ares.AnalyticsValue;
import com.quariria.key.compat.stone.business.exception.BusinessException;
import com.quariria.key.compat.stone.callback.ExtendedEventCallback;
import com.quariria.key.components.dependence.analytics.AnalyticsReporter;
import com.quariria.key.components.dependence.okhttp.exception.OkHttpException;
import com.quariria.key.components.dependence.okhttp.listener.DisposeDataListener;
import com.quariria.key.components.implementation.http.response.SimpleResponse;
import com.quariria.key.components.implementation.http.response.bean.RevokeResultBean;
import com.quariria.key.components.implementation.log.LogUtils;

final class RevokeListener implements DisposeDataListener {
    private String vin;
    private ExtendedEventCallback callback;
    RevokeListener(String vin, ExtendedEventCallback callback){
        this.vin = vin;
        this.callback = callback;
    }
    @Override
    public final void onFailure(OkHttpException e) {
        // The HTTP layer's error code and message are passed to the caller unchanged.
        int errorCode = e.getErrorCode();
        String errorMessage = e.getErrorMessage();

        LogUtils.d(KeyShareManager.class, "keyRevoke() requestKeyRevoke.onFailure()"
                + " errorCode:" + errorCode
                + ",errorMsg:" + errorMessage);
        AnalyticsReporter.getInstance().reportEvent("001006001", new AnalyticsValue().put("vehicle_id", vin)
                        .put("state","0")
        );

        callback.onEvent(new BusinessException(errorCode, errorMessage));
    }

    @Override
    public final void onSuccess(Object objDataResponse) {
        // The cast assumes a SimpleResponse; any other type would throw ClassCastException here.
        SimpleResponse simpleResponse = (SimpleResponse) objDataResponse;
        LogUtils.d(KeyShareManager.class, "keyRevoke() requestKeyRevoke.onSuccess()");
        // State 1 is reported as soon as a response arrives, before the body is checked, so it is
        // also recorded for responses that end in 3003.
        AnalyticsReporter.getInstance().reportEvent("001006001", new AnalyticsValue().put("vehicle_id", vin)
                        .put("state", "1")
        );

        String resultJson = simpleResponse.getClearJson();

        // An empty body, malformed JSON, JSON that parses to null, or a false result all map to
        // 3003.
        if (TextUtils.isEmpty(resultJson)) {
            callback.onEvent(new BusinessException(3003));
            return;
        }

        RevokeResultBean revokeResultBean;
        try {
            revokeResultBean = new Gson().fromJson(resultJson, RevokeResultBean.class);
        } catch (JsonParseException e) {
            revokeResultBean = null;
        }
        if (revokeResultBean == null) {
            callback.onEvent(new BusinessException(3003));
            return;
        }

        // Only a true result reaches onFinish, which KeyShareManager turns into the caller's
        // onSuccess.
        if(revokeResultBean.isResult()) {
            callback.onFinish();
        } else {
            callback.onEvent(new BusinessException(3003));
        }
    }
}
