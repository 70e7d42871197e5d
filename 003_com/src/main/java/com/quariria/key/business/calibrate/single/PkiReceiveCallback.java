/*
 * Receives the reply to a PKI single-calibration request sent by CalibrationSender. Any reply
 * counts as success whatever its result, which is only logged. A BLE failure is wrapped in
 * QuaririaException. Both paths skip delivery when the callback is null, and logs use
 * CalibrationSender as the tag.
 */
package com.quariria.key.business.calibrate.single;

import com.quariria.key.ble.bean.BleWholeProtocol;
import com.quariria.key.ble.bean.recv.BlePKISendSingleCalibrationResponse;
import com.quariria.key.ble.resend.BleProtocolListener;
import com.quariria.key.callback.QuaririaCallback;
import com.quariria.key.components.dependence.error.BleException;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.exception.QuaririaException;

final class PkiReceiveCallback implements BleProtocolListener {

    private QuaririaCallback callback;

    PkiReceiveCallback(QuaririaCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onFail(BleException e) {
        LogUtils.e(CalibrationSender.class, "calibration onFail(),exception:" + e);
        if (null != callback) {
            callback.onError(new QuaririaException(e));
        }
    }

    @Override
    public void onReceive(Object data, BleWholeProtocol bleWholeProtocol) {
        // The cast expects the PKI response type; any other object throws ClassCastException.
        BlePKISendSingleCalibrationResponse bleSendSingleCalibrationResponse = (BlePKISendSingleCalibrationResponse) data;
        LogUtils.d(CalibrationSender.class, "calibration onReceive() data.getResult()" + bleSendSingleCalibrationResponse.getResult());
        if (null != callback) {
            callback.onSuccess();
        }
    }

}
