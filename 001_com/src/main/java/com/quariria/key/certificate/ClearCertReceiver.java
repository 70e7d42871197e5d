package com.quariria.key.certificate;

import com.quariria.key.ble.bean.BleWholeProtocol;
import com.quariria.key.ble.bean.recv.BlePKISendClearCertResponse;
import com.quariria.key.ble.channel.BleResponseListener;
import com.quariria.key.callback.QuaririaCallback;
import com.quariria.key.components.dependence.d.e.O00000o;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.exception.QuaririaException;

/**
 * Maps the vehicle's clear-certificate reply to success or error 1026.
 */
final class ClearCertReceiver implements BleResponseListener {

    private QuaririaCallback callback;

    ClearCertReceiver(QuaririaCallback callback) {
        this.callback = callback;
    }

    @Override
    public final void onFail(O00000o exception) {
        LogUtils.e(ClearCertSender.TAG, "writeAuth onFail:" + exception);
        callback.onError(new QuaririaException(exception));
    }

    @Override
    public final void onReceive(Object response, BleWholeProtocol wholeProtocol) {
        BlePKISendClearCertResponse certResponse = (BlePKISendClearCertResponse) response;
        // Only the response's success flag is checked; any payload is ignored.
        if (certResponse.isSuccess())
            callback.onSuccess();
        else callback.onError(new QuaririaException(1026));
    }
}
