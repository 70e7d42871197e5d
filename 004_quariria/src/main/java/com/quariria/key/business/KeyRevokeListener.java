/*
 * Handles the result of the key revoke request and turns it into ExtendedCallback calls. Both
 * paths first post analytics event "001006001" with the vehicle id. A transport failure sends
 * state "0" and passes the server's code and message on. A response sends state "1", and only a
 * body that parses to a RevokeResultBean whose result is true reaches onSuccess. Log lines are
 * tagged with KeyShareRevokeHelper.
 */
package com.quariria.key.business;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.quariria.ares.AnalyticsValue;
import com.quariria.key.compat.stone.business.exception.VckException;
import com.quariria.key.compat.stone.callback.ExtendedCallback;
import com.quariria.key.components.dependence.analytics.AnalyticsReporter;
import com.quariria.key.components.dependence.okhttp.exception.OkHttpException;
import com.quariria.key.components.dependence.okhttp.listener.DisposeDataListener;
import com.quariria.key.components.implementation.http.response.SimpleResponse;
import com.quariria.key.components.implementation.http.response.bean.RevokeResultBean;
import com.quariria.key.components.implementation.log.LogUtils;

final class KeyRevokeListener implements DisposeDataListener {

    private ExtendedCallback callback;
    private String vehicleId;

    /**
     * vehicleId is used only as the analytics "vehicle_id" value.
     */
    KeyRevokeListener(String vehicleId,ExtendedCallback callback) {
        this.vehicleId = vehicleId;
        this.callback = callback;
    }

    @Override
    public void onFailure(OkHttpException e) {
        int errorCode = e.getErrorCode();
        String errorMsg = e.getErrorMessage();
        LogUtils.d(KeyShareRevokeHelper.class,
                "keyRevoke() requestKeyRevoke.onFailure() errorCode:" + errorCode + ",errorMsg:" + errorMsg);
        AnalyticsReporter.getInstance().postEvent("001006001",new AnalyticsValue().put("vehicle_id",vehicleId).put("state","0"));
        // The HTTP layer's error code and message are copied unchanged into the VckException.
        callback.onError(new VckException(errorCode, errorMsg));
    }

    @Override
    public void onSuccess(Object responseObj) {
        // Assumes the request layer delivers a SimpleResponse; any other object throws
        // ClassCastException here.
        SimpleResponse response = (SimpleResponse) responseObj;
        LogUtils.d(KeyShareRevokeHelper.class, "keyRevoke() requestKeyRevoke.onSuccess()");
        // State "1" is posted before the body is read, so it is recorded even when the body later
        // produces 3003.
        AnalyticsReporter.getInstance().postEvent("001006001",new AnalyticsValue().put("vehicle_id",vehicleId).put("state","1"));
        String clearJson = response.getClearJson();
        // An empty body, malformed JSON, a null result or result=false all map to the same error 3003.
        if (TextUtils.isEmpty(clearJson)) {
            callback.onError(new VckException(3003));
            return;
        }
        Gson gson = new Gson();
        RevokeResultBean result;
        try {
            result = gson.fromJson(clearJson,RevokeResultBean.class);
        } catch (JsonParseException e) {
            // A JsonParseException is turned into a null result so it follows the same 3003 path.
            result = null;
        }
        if (result == null) {
            callback.onError(new VckException(3003));
            return;
        }
        if (result.isResult()) {
            // The only path that calls onSuccess.
            callback.onSuccess();
            return;
        }
        callback.onError(new VckException(3003));

    }
}
