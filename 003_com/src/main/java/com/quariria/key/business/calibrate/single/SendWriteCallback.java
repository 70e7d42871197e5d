/*
 * Watches the BLE write of a plain calibration request. Successful writes, reported with current
 * and total counts, are only logged; the outcome comes from SendReceiveCallback. A write failure
 * is reported with the WriteError's code and description.
 */
package com.quariria.key.business.calibrate.single;

import com.quariria.key.callback.QuaririaCallback;
import com.quariria.key.components.dependence.ble.core.callback.BleWriteCallback;
import com.quariria.key.components.dependence.ble.core.exception.WriteError;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.exception.QuaririaException;

final class SendWriteCallback extends BleWriteCallback {

    private QuaririaCallback callback;

    SendWriteCallback(QuaririaCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onWriteSuccess(int current, int total, byte[] justWrite) {
        LogUtils.d(CalibrationSender.class, "calibration onWriteSuccess");
    }

    @Override
    public void onWriteFailure(WriteError exception) {
        LogUtils.e(CalibrationSender.class, "calibration onWriteFailure() exception:" + exception);
        if (null != callback) {
            callback.onError(new QuaririaException(exception.getCode(), exception.getDescription()));
        }
    }

}
