package com.quariria.key.business.activate;

import com.quariria.key.components.dependence.ble.write.callback.BleWriteCallback;
import com.quariria.key.components.dependence.ble.write.error.BleWriteError;
import com.quariria.key.components.implementation.log.LogUtils;

/**
 * Write callback for bind-verify data: a failure reports onBindVerified false, and success waits
 * for the notify response.
 */
final class ActivateComponent$3 extends BleWriteCallback {
    private ActivateComponent.ActivateCallback callback;

    ActivateComponent$3(ActivateComponent.ActivateCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onWriteFailure(BleWriteError bleWriteError) {
        LogUtils.d("ActivateComponent", "write VerityData fail:" + bleWriteError.toString());
        callback.onBindVerified(false, "");
    }

    @Override
    public void onWriteSuccess(int current, int total, byte[] written) {
        LogUtils.d("ActivateComponent", "write  writeBindVerityData suc:");
    }
}
