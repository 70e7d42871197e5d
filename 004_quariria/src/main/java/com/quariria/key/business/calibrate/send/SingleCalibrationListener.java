/*
 * Handles the vehicle's reply to a plain single-calibration request. A receive failure is reported
 * as onError with the BLE exception wrapped in a QuaririaException, and any reply is reported as
 * onSuccess. A null callback leaves both outcomes logged only.
 */
package com.quariria.key.business.calibrate.send;

import com.quariria.key.ble.bean.BleWholeProtocol;
import com.quariria.key.ble.bean.recv.BleSendSingleCalibrationResponse;
import com.quariria.key.ble.logic.BleOnReceiveCallback;
import com.quariria.key.callback.QuaririaCallback;
import com.quariria.key.components.dependence.error.BleException;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.exception.QuaririaException;

final class SingleCalibrationListener implements BleOnReceiveCallback {
    private QuaririaCallback callback;

    SingleCalibrationListener(QuaririaCallback callback){
        this.callback = callback;
    }

    @Override
    public final void onFail(BleException exception) {
        LogUtils.e(CalibrateSender.class, "calibration onFail(),exception:" + exception);
        if (callback != null) {
            callback.onError(new QuaririaException(exception));
        }
    }

    @Override
    public final void onReceive(final Object data, BleWholeProtocol wholeProtocol) {
        // The data is cast to the plain response type. getResult appears only in the log, so the
        // reply's content does not change the reported outcome.
        BleSendSingleCalibrationResponse resp = (BleSendSingleCalibrationResponse) data;
        LogUtils.d(CalibrateSender.class, "calibration onReceive() data.getResult()" + resp.getResult());
        if (callback != null) {
            callback.onSuccess();
        }
    }
}
