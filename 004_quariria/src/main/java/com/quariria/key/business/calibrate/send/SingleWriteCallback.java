/*
 * Callback for the write stage of a plain calibration send. A successful write is only logged, and
 * the caller's success comes from SingleCalibrationListener once the vehicle replies. A write
 * failure is passed to onError with the exception's code and description.
 */
package com.quariria.key.business.calibrate.send;

import com.quariria.key.callback.QuaririaCallback;
import com.quariria.key.components.dependence.dkble.fastble.callback.BleWriteCallback;
import com.quariria.key.components.dependence.dkble.fastble.exception.BleException;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.exception.QuaririaException;

final class SingleWriteCallback extends BleWriteCallback {
    private QuaririaCallback callback;

    SingleWriteCallback(QuaririaCallback callback){
        this.callback = callback;
    }
    @Override
    public final void onWriteSuccess(int servceType, int charaType, byte[] data) {
        LogUtils.d(CalibrateSender.class, "calibration onWriteSuccess");
    }

    @Override
    public final void onWriteFailure(BleException exception) {
        LogUtils.e(CalibrateSender.class, "calibration onWriteFailure() exception:" + exception);
        if (callback != null) {
            // The code and description are copied into a new QuaririaException, not wrapped the
            // way the receive listener wraps its exception.
            callback.onError(new QuaririaException(exception.getCode(),
                    exception.getDescription()));
        }
    }
}
