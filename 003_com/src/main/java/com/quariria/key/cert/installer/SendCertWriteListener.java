/*
 * Watches the BLE write of a certificate send request, logging each written chunk in hex and
 * reporting a failed write to the callback.
 */
package com.quariria.key.cert.installer;

import com.quariria.key.callback.QuaririaCallback;
import com.quariria.key.components.dependence.ble.core.callback.BleWriteCallback;
import com.quariria.key.components.dependence.ble.core.exception.WriteError;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.exception.QuaririaException;
import com.quariria.key.tools.ByteTools;

/**
 * send vehicle cert write data listener
 */
final class SendCertWriteListener extends BleWriteCallback {

    private QuaririaCallback callback;

    SendCertWriteListener(QuaririaCallback callback) {
        this.callback = callback;
    }

    @Override
    public final void onWriteSuccess(int current, int total, byte[] justWrite) {
        // Logging only; completion is signalled by SendCertResponseListener once the vehicle
        // replies.
        LogUtils.d(SendCertActuator.TAG,
            new StringBuilder("send vehicle cert onWriteSuccess()").append(" current:").append(current)
                .append(",total:").append(total).append(",justWrite:")
                .append(ByteTools.hexBytes2String(justWrite)).toString());
    }

    @Override
    public final void onWriteFailure(WriteError exception) {
        LogUtils.d(SendCertActuator.TAG,
            new StringBuilder("send vehicle cert onWriteFailure()").append(" exception:")
                .append(exception).toString());
        // Every write failure maps to fixed code 3002, the same code ConnectAuthActuator uses; the
        // WriteError detail appears only in the log.
        callback.onError(new QuaririaException(3002));
    }
}
