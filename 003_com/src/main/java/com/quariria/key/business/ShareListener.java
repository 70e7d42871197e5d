/*
 * Handles the HTTP result of a key share request and reports it through a StatusCallback: onStart
 * on success, and onResult with a BusinessException on every failure. Analytics event 001004001 is
 * sent first with the vehicle id. A failure sends state 0 plus the error code, and any received
 * response sends state 1.
 */
package com.quariria.key.business;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.quariria.ares.AnalyticsValue;
import com.quariria.key.compat.stone.business.exception.BusinessException;
import com.quariria.key.compat.stone.business.bean.VirtualkeyBean;
import com.quariria.key.compat.stone.callback.StatusCallback;
import com.quariria.key.components.dependence.analytics.AnalyticsReporter;
import com.quariria.key.components.dependence.okhttp.exception.OkHttpException;
import com.quariria.key.components.dependence.okhttp.listener.DisposeDataListener;
import com.quariria.key.components.implementation.http.response.SimpleResponse;
import com.quariria.key.components.implementation.log.LogUtils;

final class ShareListener implements DisposeDataListener {
    private String vin;
    private StatusCallback callback;
    ShareListener(String vin, StatusCallback callback){
        this.vin = vin;
        this.callback = callback;
    }
    @Override
    public final void onFailure(OkHttpException e) {
        LogUtils.d(KeyShareManager.class, "share key error:" + e.toString());
        // The failure code and message are passed through unchanged, so the caller sees the HTTP
        // layer's values.
        int errorCode = e.getErrorCode();
        String errorMessage = e.getErrorMessage();
        AnalyticsReporter.getInstance().reportEvent("001004001",
                new AnalyticsValue().put("vehicle_id", vin)
                        .put("state", "0")
                        .put("error_code", String.valueOf(errorCode))
        );
        callback.onResult(new BusinessException(errorCode, errorMessage));
    }

    @Override
    public final void onSuccess(Object objDataResponse) {
        SimpleResponse response = (SimpleResponse) objDataResponse;
        LogUtils.d(KeyShareManager.class, "share key response success");

        // State 1 is sent before the body is checked, so it is also recorded for responses that
        // later fail with 3003.
        AnalyticsReporter.getInstance().reportEvent("001004001", new AnalyticsValue().put("vehicle_id", vin)
                .put("state", "1")
        );

        String clearJsontext = response.getClearJson();

        // An empty body fails, with 3003.
        if (TextUtils.isEmpty(clearJsontext)) {
            callback.onResult(new BusinessException(3003));
            return;
        }

        // The parsed bean is discarded; malformed JSON fails with 3003 and onStart is not
        // reached.
        try {
            new Gson().fromJson(clearJsontext, VirtualkeyBean.class);
        } catch (JsonParseException e) {
            callback.onResult(new BusinessException(3003));
            return;
        }

        // Reached only for a non-empty body that Gson accepts; KeyShareManager turns onStart into
        // the caller's onSuccess.
        callback.onStart();
    }
}
