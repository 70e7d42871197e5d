/*
 * Turns the vehicle's reply to a clear-certificate BLE request into a result on the caller's
 * QuaririaCallback. A reply that reports success gives onSuccess, any other reply gives error
 * 1026, and a BLE layer failure is wrapped and reported as an error.
 */
package com.quariria.key.certificate;

import com.quariria.key.ble.bean.BleWholeProtocol;
import com.quariria.key.ble.bean.recv.BlePKISendClearCertResponse;
import com.quariria.key.ble.logic.BleOnReceiveCallback;
import com.quariria.key.callback.QuaririaCallback;
import com.quariria.key.components.dependence.error.BleException;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.exception.QuaririaException;

final class ClearCertReceiver implements BleOnReceiveCallback {

    private QuaririaCallback callback;

    ClearCertReceiver(QuaririaCallback callback) {
        this.callback = callback;
    }

    @Override
    public final void onFail(BleException exception) {
        LogUtils.e(ClearCertSender.TAG, "writeAuth onFail:" + exception);
        callback.onError(new QuaririaException(exception));
    }

    @Override
    public final void onReceive(Object response, BleWholeProtocol wholeProtocol) {
        // The cast assumes this receiver only gets clear-cert responses; any other response type
        // throws ClassCastException.
        BlePKISendClearCertResponse certResponse = (BlePKISendClearCertResponse) response;
        if (certResponse.isSuccess())
            callback.onSuccess();
        else callback.onError(new QuaririaException(1026));
    }
}
