/*
 * Handles the vehicle's reply to a vehicle-certificate BLE request. A successful reply with data
 * has that data Base64-encoded without line breaks and uploaded to the server, and
 * UploadInfoListener then finishes the callback. A successful reply without data completes at
 * once. Any other reply gives error 1026, and BLE failures are wrapped and reported.
 */
package com.quariria.key.certificate;

import android.util.Base64;

import com.quariria.key.ble.bean.BleWholeProtocol;
import com.quariria.key.ble.bean.recv.BlePKISendCertResponse;
import com.quariria.key.ble.logic.BleOnReceiveCallback;
import com.quariria.key.callback.QuaririaCallback;
import com.quariria.key.components.dependence.error.BleException;
import com.quariria.key.components.implementation.http.RequestCenter;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.exception.QuaririaException;

final class SendCertReceiver implements BleOnReceiveCallback {
    private String vin;
    private QuaririaCallback callback;

    SendCertReceiver(String vin, QuaririaCallback callback) {
        this.vin = vin;
        this.callback = callback;
    }

    @Override
    public final void onFail(BleException exception) {
        LogUtils.e(VehicleCertSender.TAG, "send vehicle cert onFail:" + exception);
        callback.onError(new QuaririaException(exception));
    }

    @Override
    public final void onReceive(Object response, BleWholeProtocol wholeProtocol) {
        BlePKISendCertResponse certResponse = (BlePKISendCertResponse) response;
        // There are three cases, decided by the success flag and the payload. Success with bytes
        // uploads them. Success with null or zero-length data ends in onSuccess. Any unsuccessful
        // reply falls to the last branch whatever its data.
        if (certResponse.isSuccess()
                && null != certResponse.getData()
                && certResponse.getData().length != 0) {
            LogUtils.d(VehicleCertSender.TAG,
                    "upload vehicle info: ===" + Base64.encodeToString(certResponse.getData(), Base64.NO_WRAP));
            new VehicleInfoUploader();
            // The callback is not called here; UploadInfoListener reports the upload outcome and
            // stores the enabled state.
            RequestCenter.uploadVehicleInfo(
                    Base64.encodeToString(certResponse.getData(), Base64.NO_WRAP),
                    new UploadInfoListener(callback, vin));
        } else if (certResponse.isSuccess()
                && (null == certResponse.getData() || certResponse.getData().length == 0)) {
            LogUtils.d(VehicleCertSender.TAG,
                    "no need upload vehicle info...");
            callback.onSuccess();
        } else {
            callback.onError(new QuaririaException(1026));
        }
    }
}
