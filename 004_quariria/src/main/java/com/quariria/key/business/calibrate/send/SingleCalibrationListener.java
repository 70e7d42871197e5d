package com.quariria.key.business.calibrate.send;

import com.quariria.key.ble.bean.BleWholeProtocol;
import com.quariria.key.ble.bean.recv.BleSendSingleCalibrationResponse;
import com.quariria.key.ble.receive.BleNotifyListener;
import com.quariria.key.callback.QuaririaCallback;
import com.quariria.key.components.dependence.e.d.O00000Oo;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.exception.QuaririaException;

/**
 * Treats any notify response as success, whatever the result value is. The result is only logged.
 */
final class SingleCalibrationListener implements BleNotifyListener {
    private QuaririaCallback callback;

    SingleCalibrationListener(QuaririaCallback callback){
        this.callback = callback;
    }

    @Override
    public final void onFail(O00000Oo exception) {
        LogUtils.e(CalibrateSender.class, "calibration onFail(),exception:" + exception);
        if (callback != null) {
            callback.onError(new QuaririaException(exception));
        }
    }

    @Override
    public final void onReceive(final Object data, BleWholeProtocol wholeProtocol) {
        BleSendSingleCalibrationResponse resp = (BleSendSingleCalibrationResponse) data;
        LogUtils.d(CalibrateSender.class, "calibration onReceive() data.getResult()" + resp.getResult());
        if (callback != null) {
            callback.onSuccess();
        }
    }
}
