/*
 * Posts the Base64 vehicle data, as the vehicle returned it, to the server and maps the reply onto
 * a QuaririaCallback.
 */
package com.quariria.key.pki.cert;

import com.quariria.key.callback.QuaririaCallback;
import com.quariria.key.components.dependence.okhttp.exception.OkHttpException;
import com.quariria.key.components.dependence.okhttp.listener.DisposeDataListener;
import com.quariria.key.components.implementation.http.RequestCenter;
import com.quariria.key.components.implementation.http.response.SimpleResponse;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.exception.QuaririaException;

/**
 * 通知服务器车辆信息
 */
public class UploadVehicleInfo {

    private static final String TAG = UploadVehicleInfo.class.getSimpleName();

    public void uploadVehicleInfo(String certEData, final QuaririaCallback callback) {
        RequestCenter.uploadVehicleInfo(certEData, new DisposeDataListener<SimpleResponse>() {
            @Override
            public void onSuccess(SimpleResponse response) {
                // Only response code 0 counts as success. Any other code, such as 5, is passed on
                // unchanged as the exception code.
                if (response.getCode() == 0) {
                    LogUtils.d(TAG, "upload vehicle info success!");
                    callback.onSuccess();
                } else {
                    callback.onError(new QuaririaException(response.getCode()));
                }
            }

            @Override
            public void onFailure(OkHttpException failureEvent) {
                LogUtils.d(TAG, "upload vehicle info failure!");
                // Transport failures carry the HTTP layer's error code and no message.
                callback.onError(new QuaririaException(failureEvent.getErrorCode()));
            }
        });
    }
}
