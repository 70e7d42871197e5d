/*
 * Completes the send-cert flow after the vehicle info upload: a server code of 0 means success,
 * and any other code or an HTTP failure becomes an error on the callback.
 */
package com.quariria.key.cert.installer;

import com.quariria.key.callback.QuaririaCallback;
import com.quariria.key.components.dependence.okhttp.exception.OkHttpException;
import com.quariria.key.components.dependence.okhttp.listener.DisposeDataListener;
import com.quariria.key.components.implementation.http.response.BaseResponse;
import com.quariria.key.components.implementation.http.response.SimpleResponse;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.exception.QuaririaException;

/**
 * when upload vehicle info,response listener
 */
final class VehicleInfoUploadListener implements DisposeDataListener {

    private QuaririaCallback callback;

    VehicleInfoUploadListener(QuaririaCallback callback) {
        this.callback = callback;
    }

    @Override
    public final void onSuccess(Object object) {
        // The cast assumes the HTTP layer delivers a SimpleResponse; any other type throws
        // ClassCastException.
        BaseResponse baseResponse = (SimpleResponse) object;
        if (baseResponse.getCode() == 0) {
            LogUtils.d(VehicleInfoUploader.TAG, "upload vehicle info success!");
            callback.onSuccess();
        } else {
            // The server's non-zero code is passed through unchanged as the error code.
            callback.onError(new QuaririaException(baseResponse.getCode()));
        }
    }

    @Override
    public final void onFailure(OkHttpException exception) {
        LogUtils.d(VehicleInfoUploader.TAG, "upload vehicle info failure!");
        // An HTTP failure passes on the OkHttpException error code.
        callback.onError(new QuaririaException(exception.getErrorCode()));
    }
}
