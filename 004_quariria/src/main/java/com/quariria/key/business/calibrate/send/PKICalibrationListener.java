/*
 * Handles the vehicle's reply to a PKI single-calibration request and reports it to the given
 * callback. A BLE receive failure becomes onError with a wrapped QuaririaException, and a received
 * reply becomes onSuccess. The callback may be null, and then both outcomes are only logged.
 */
package com.quariria.key.business.calibrate.send;

import com.quariria.key.ble.bean.BleWholeProtocol;
import com.quariria.key.ble.bean.recv.BlePKISendSingleCalibrationResponse;
import com.quariria.key.ble.logic.BleOnReceiveCallback;
import com.quariria.key.callback.QuaririaCallback;
import com.quariria.key.components.dependence.error.BleException;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.exception.QuaririaException;

final class PKICalibrationListener implements BleOnReceiveCallback {
    private QuaririaCallback callback;

    PKICalibrationListener(QuaririaCallback callback){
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
        // The cast expects the PKI response type. Its result value is only logged, so any reply is
        // reported as success.
        BlePKISendSingleCalibrationResponse resp = (BlePKISendSingleCalibrationResponse) data;
        LogUtils.d(CalibrateSender.class, "calibration onReceive() data.getResult()" + resp.getResult());
        if (callback != null) {
            callback.onSuccess();
        }
    }
}
