/*
 * Logs each chunk written for a clear-certificate request and maps a BLE write failure to an error
 * on the shared QuaririaCallback.
 */
package com.quariria.key.certificate;

import com.quariria.key.callback.QuaririaCallback;
import com.quariria.key.components.dependence.dkble.fastble.callback.BleWriteCallback;
import com.quariria.key.components.dependence.dkble.fastble.exception.BleException;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.exception.QuaririaException;
import com.quariria.key.tools.ByteTools;

final class ClearCertWriteCallback extends BleWriteCallback {

    private QuaririaCallback callback;

    ClearCertWriteCallback(QuaririaCallback callback) {
        this.callback = callback;
    }

    /**
     * Fires for each written packet, with current and total giving progress. Success here only
     * logs, because the final outcome comes from ClearCertReceiver.
     */
    @Override
    public final void onWriteSuccess(int current, int total, byte[] justWrite) {
        LogUtils.d(ClearCertSender.TAG,
                "writerAuth onWriteSuccess() current:"
                        + current + ",total:" + total
                        + ",justWrite:" + ByteTools.hexBytes2String(justWrite));
    }

    @Override
    public final void onWriteFailure(BleException exception) {
        LogUtils.d(ClearCertSender.TAG,
                "writerAuth onWriteFailure() exception:" + exception);
        // Unlike the vehicle-cert write path, the BLE error code is passed through unchanged as
        // the QuaririaException code.
        callback.onError(new QuaririaException(exception.getCode()));
    }

}
