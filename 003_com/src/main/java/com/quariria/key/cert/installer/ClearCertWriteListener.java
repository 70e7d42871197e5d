/*
 * Watches the BLE write of a certificate clear request: each written chunk is logged in hex, and a
 * failed write is passed to the callback as an error.
 */
package com.quariria.key.cert.installer;

import com.quariria.key.callback.QuaririaCallback;
import com.quariria.key.components.dependence.ble.core.callback.BleWriteCallback;
import com.quariria.key.components.dependence.ble.core.exception.WriteError;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.exception.QuaririaException;
import com.quariria.key.tools.ByteTools;

/**
 * clear vehicle cert write data listener
 */
final class ClearCertWriteListener extends BleWriteCallback {

    /**
     * The business callback that receives a write failure.
     */
    private QuaririaCallback callback;

    ClearCertWriteListener(QuaririaCallback callback) {
        this.callback = callback;
    }

    @Override
    public final void onWriteSuccess(int current, int total, byte[] justWrite) {
        // Progress is only logged; success is signalled later by the response listener, not here.
        LogUtils.d(ClearCertActuator.TAG,
            new StringBuilder("writerAuth onWriteSuccess()").append(" current:").append(current)
                .append(",total:").append(total).append(",justWrite:")
                .append(ByteTools.hexBytes2String(justWrite)).toString());
    }

    @Override
    public final void onWriteFailure(WriteError exception) {
        LogUtils.d(ClearCertActuator.TAG,
            new StringBuilder("writerAuth onWriteFailure()").append(" exception:")
                .append(exception).toString());
        // Forwards the write error's own value, whereas the send-cert write listener reports fixed
        // code 3002.
        callback.onError(new QuaririaException(exception.getError()));
    }
}
