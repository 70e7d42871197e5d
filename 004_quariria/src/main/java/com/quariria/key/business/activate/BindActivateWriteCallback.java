/*
 * Write callback for bind-activate data. A successful write is only logged, because the outcome
 * arrives later as a BLE notification; a failed write reports onActivated(false, "").
 */
package com.quariria.key.business.activate;

import com.quariria.key.components.dependence.ble.core.exception.BleException;
import com.quariria.key.components.dependence.ble.core.callback.BleWriteCallback;
import com.quariria.key.components.implementation.log.LogUtils;

final class BindActivateWriteCallback extends BleWriteCallback {

    private ActivateComponent.ActivateResultListener resultListener;

    BindActivateWriteCallback(ActivateComponent.ActivateResultListener listener) {
        this.resultListener = listener;
    }

    @Override
    public void onWriteSuccess(int current, int total, byte[] data) {
        LogUtils.d("ActivateComponent", "writeBindActivateData suc:");
    }

    @Override
    public void onWriteFailure(BleException exception) {
        LogUtils.d("ActivateComponent", "writeBindActivateData fail:" + exception.toString());
        resultListener.onActivated(false, "");
    }
}
