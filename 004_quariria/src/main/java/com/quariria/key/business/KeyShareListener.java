/*
 * Handles the result of the key share request and turns it into FailureCallback calls. Each
 * outcome first posts analytics event "001004001" with the vin. Failures send state "0" plus the
 * error code, and responses send state "1". Only a non-empty body that Gson can parse as a
 * VirtualkeyBean reaches onComplete; other bodies fail with 3003.
 */
package com.quariria.key.business;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.quariria.ares.AnalyticsValue;
import com.quariria.key.compat.stone.business.bean.VirtualkeyBean;
import com.quariria.key.compat.stone.business.exception.VckException;
import com.quariria.key.compat.stone.callback.FailureCallback;
import com.quariria.key.components.dependence.analytics.AnalyticsReporter;
import com.quariria.key.components.dependence.okhttp.exception.OkHttpException;
import com.quariria.key.components.dependence.okhttp.listener.DisposeDataListener;
import com.quariria.key.components.implementation.http.response.SimpleResponse;
import com.quariria.key.components.implementation.log.LogUtils;

final class KeyShareListener implements DisposeDataListener {
    private FailureCallback callback;
    private String vin;

    /**
     * vin is used only as the analytics "vehicle_id" value.
     */
    KeyShareListener(String vin,FailureCallback callback) {
        this.vin = vin;
        this.callback = callback;
    }

    @Override
    public void onFailure(OkHttpException e) {
        LogUtils.d(KeyShareRevokeHelper.class, "share key error:" + e.toString());
        int errorCode = e.getErrorCode();
        String errorMsg = e.getErrorMessage();
        // Unlike the revoke listener, the failure event also carries the error code as a string.
        AnalyticsReporter.getInstance().postEvent("001004001",new AnalyticsValue().put("vehicle_id",vin).put("state","0").put("error_code",String.valueOf(errorCode)));
        // Code and message from the HTTP layer pass unchanged into the VckException.
        callback.onFailure(new VckException(errorCode, errorMsg));
    }

    @Override
    public void onSuccess(Object responseObj) {
        // Assumes the request layer delivers a SimpleResponse; any other object throws
        // ClassCastException.
        SimpleResponse response = (SimpleResponse) responseObj;
        LogUtils.d(KeyShareRevokeHelper.class, "share key response success");
        AnalyticsReporter.getInstance().postEvent("001004001",new AnalyticsValue().put("vehicle_id",vin).put("state","1"));
        String clearJson = response.getClearJson();
        // An empty body is rejected before any parsing.
        if (TextUtils.isEmpty(clearJson)) {
            callback.onFailure(new VckException(3003));
            return;
        }
        Gson gson = new Gson();
        // The parsed bean is discarded. A body that is not valid JSON fails with 3003, and any
        // non-empty valid body counts as success.
        try {
            gson.fromJson(clearJson,VirtualkeyBean.class);
        } catch (JsonParseException e) {
            callback.onFailure(new VckException(3003));
            return;
        }
        callback.onComplete();

    }
}
