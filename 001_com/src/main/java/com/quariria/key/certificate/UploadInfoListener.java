/*
 * Finishes the vehicle-certificate flow after the vehicle's data is uploaded. A server code of 0
 * reports success and records the key as enabled for the VIN in shared preferences. Any other
 * code, or a network failure, is reported as an error.
 */
package com.quariria.key.certificate;

import com.quariria.key.business.InitBusiness;
import com.quariria.key.callback.QuaririaCallback;
import com.quariria.key.components.dependence.okhttp.exception.OkHttpException;
import com.quariria.key.components.dependence.okhttp.listener.DisposeDataListener;
import com.quariria.key.components.implementation.http.response.SimpleResponse;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.exception.QuaririaException;
import com.quariria.key.tools.SPHelper;

final class UploadInfoListener implements DisposeDataListener {

    private QuaririaCallback callback;
    private String vin;

    UploadInfoListener(QuaririaCallback callback, String vin) {
        this.callback = callback;
        this.vin = vin;
    }

    @Override
    public final void onFailure(OkHttpException e) {
        LogUtils.d(VehicleInfoUploader.TAG, "upload vehicle info failure!");
        // A network failure passes the OkHttp error code straight to the callback.
        callback.onError(new QuaririaException(e.getErrorCode()));
    }

    @Override
    public final void onSuccess(Object responseObj) {
        SimpleResponse response = (SimpleResponse) responseObj;
        // A nonzero server code becomes the QuaririaException code directly.
        if (response.getCode() == 0) {
            LogUtils.d(VehicleInfoUploader.TAG, "upload vehicle info success!");
            // The callback runs before the enabled flag is written, so a caller that reads that
            // state inside onSuccess still sees the earlier value.
            callback.onSuccess();
            SPHelper.getIns(InitBusiness.getAppContext())
                    .setSecureKeyEnabledState(vin, 1);
        } else {
            callback.onError(new QuaririaException(response.getCode()));
        }
    }
}
