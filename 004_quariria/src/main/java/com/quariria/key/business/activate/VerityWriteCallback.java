/*
 * Write callback for bind-verify data. A successful write is only logged, because the result comes
 * from the BLE notification; a failed write reports onVerityResult(false, "").
 */
package com.quariria.key.business.activate;

import com.quariria.key.components.dependence.ble.core.exception.BleException;
import com.quariria.key.components.dependence.ble.core.callback.BleWriteCallback;
import com.quariria.key.components.implementation.log.LogUtils;

final class VerityWriteCallback extends BleWriteCallback{

    private ActivateComponent.ActivateResultListener resultListener;
    VerityWriteCallback(ActivateComponent.ActivateResultListener listener){
        this.resultListener = listener;
    }

    @Override
    public void onWriteSuccess(int current, int total, byte[] justWritten) {
        LogUtils.d("ActivateComponent", "write  writeBindVerityData suc:");
    }

    @Override
    public void onWriteFailure(BleException exception) {
        LogUtils.d("ActivateComponent", "write VerityData fail:" + exception.toString());
        // This reaches the same onVerityResult failure path that a notification failure uses, so
        // the listener cannot tell the two apart.
        resultListener.onVerityResult(false, "");
    }
}
