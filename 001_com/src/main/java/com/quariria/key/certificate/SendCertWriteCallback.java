/*
 * Logs the progress of each packet written for a vehicle-certificate request and reports a BLE
 * write failure on the shared QuaririaCallback.
 */
package com.quariria.key.certificate;

import com.quariria.key.callback.QuaririaCallback;
import com.quariria.key.components.dependence.dkble.fastble.callback.BleWriteCallback;
import com.quariria.key.components.dependence.dkble.fastble.exception.BleException;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.exception.QuaririaException;
import com.quariria.key.tools.ByteTools;

final class SendCertWriteCallback extends BleWriteCallback {

    private QuaririaCallback callback;

    SendCertWriteCallback(QuaririaCallback callback) {
        this.callback = callback;
    }

    /**
     * Success only logs; the outcome of the request is decided by SendCertReceiver.
     */
    @Override
    public final void onWriteSuccess(int current, int total, byte[] justWrite) {
        LogUtils.d(VehicleCertSender.TAG,
                "send vehicle cert onWriteSuccess() current:" + current
                        + ",total:" + total + ",justWrite:" + ByteTools.hexBytes2String(justWrite));
    }

    @Override
    public final void onWriteFailure(BleException exception) {
        LogUtils.d(VehicleCertSender.TAG,
                "send vehicle cert onWriteFailure() exception:" + exception);
        // The BLE error detail is only logged; the caller always gets the fixed code 3002 for a
        // failed write.
        callback.onError(new QuaririaException(3002));
    }

}
