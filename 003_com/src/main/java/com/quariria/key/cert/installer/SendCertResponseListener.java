/*
 * Handles the vehicle's reply to a sent certificate. A successful reply that carries data means
 * the vehicle info must be uploaded, so the data is Base64-encoded and posted through
 * RequestCenter, and VehicleInfoUploadListener finishes the callback. A successful reply with no
 * data finishes at once, and any other reply is an error.
 */
package com.quariria.key.cert.installer;

import android.util.Base64;

import com.quariria.key.ble.bean.BleWholeProtocol;
import com.quariria.key.ble.bean.recv.BlePKISendCertResponse;
import com.quariria.key.ble.resend.BleProtocolListener;
import com.quariria.key.callback.QuaririaCallback;
import com.quariria.key.components.dependence.error.BleException;
import com.quariria.key.components.implementation.http.RequestCenter;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.exception.QuaririaException;

/**
 * send vehicle cert protocol response listener
 */
final class SendCertResponseListener implements BleProtocolListener {

    private QuaririaCallback callback;

    SendCertResponseListener(QuaririaCallback callback) {
        this.callback = callback;
    }

    @Override
    public final void onFail(BleException exception) {
        LogUtils.e(SendCertActuator.TAG,
            new StringBuilder("send vehicle cert onFail:").append(exception).toString());
        // A transport failure wraps the BLE exception whole.
        callback.onError(new QuaririaException(exception));
    }

    @Override
    public final void onReceive(Object object, BleWholeProtocol bleWholeProtocol) {
        // The cast assumes only send-cert replies arrive here.
        BlePKISendCertResponse response = (BlePKISendCertResponse) object;
        // Null and zero-length data are treated alike, so a success with an empty array skips the
        // upload.
        if (response.isSuccess() && null != response.getData() && response.getData().length != 0) {
            //send cert success
            //need upload vehicle info
            LogUtils.d(SendCertActuator.TAG,
                new StringBuilder("upload vehicle info: ===")
                    .append(Base64.encodeToString(response.getData(), Base64.NO_WRAP))
                    .toString());
            new VehicleInfoUploader();
            // NO_WRAP keeps the Base64 text on one line; the callback is not called here but by
            // the upload listener.
            RequestCenter.uploadVehicleInfo(
                Base64.encodeToString(response.getData(), Base64.NO_WRAP),
                new VehicleInfoUploadListener(callback));
        } else if (response.isSuccess() && (null == response.getData()
            || response.getData().length == 0)) {
            //send cert success
            //no need upload vehicle info
            LogUtils.d(SendCertActuator.TAG, "no need upload vehicle info...");
            callback.onSuccess();
        } else {
            //fail
            callback.onError(new QuaririaException(1026));
        }
    }
}
