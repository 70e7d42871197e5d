/*
 * Turns the vehicle's reply to a certificate clear request into a success or error call on the
 * given callback.
 */
package com.quariria.key.cert.installer;

import com.quariria.key.ble.bean.BleWholeProtocol;
import com.quariria.key.ble.bean.recv.BlePKISendClearCertResponse;
import com.quariria.key.ble.resend.BleProtocolListener;
import com.quariria.key.callback.QuaririaCallback;
import com.quariria.key.components.dependence.error.BleException;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.exception.QuaririaException;

/**
 * clear vehicle cert protocol response listener
 */
final class ClearCertResponseListener implements BleProtocolListener {

    private QuaririaCallback callback;

    ClearCertResponseListener(QuaririaCallback callback) {
        this.callback = callback;
    }

    @Override
    public final void onFail(BleException exception) {
        LogUtils.e(ClearCertActuator.TAG,
            new StringBuilder("writeAuth onFail:").append(exception).toString());
        // A transport failure is wrapped whole in the exception passed on, unlike a rejected
        // reply.
        callback.onError(new QuaririaException(exception));
    }

    @Override
    public final void onReceive(Object object, BleWholeProtocol bleWholeProtocol) {
        // The cast assumes only clear-cert replies reach this listener.
        BlePKISendClearCertResponse response = (BlePKISendClearCertResponse) object;
        if (response.isSuccess()) {
            callback.onSuccess();
        } else {
            // A reply that is not a success is reported as fixed code 1026, carrying no detail
            // from the reply.
            callback.onError(new QuaririaException(1026));
        }
    }
}
