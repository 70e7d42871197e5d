package com.quariria.key.business.activate;

import com.quariria.key.components.dependence.ble.write.callback.BleWriteCallback;
import com.quariria.key.components.dependence.ble.write.error.BleWriteError;
import com.quariria.key.components.implementation.log.LogUtils;

/**
 * Only a write failure reaches the callback; a successful write only logs and waits for the notify
 * in ActivateComponent$1.
 */
final class ActivateComponent$2 extends BleWriteCallback {
    private ActivateComponent.ActivateCallback callback;

    ActivateComponent$2(ActivateComponent.ActivateCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onWriteFailure(BleWriteError bleWriteError) {
        LogUtils.d("ActivateComponent", "writeBindActivateData fail:" + bleWriteError.toString());
        callback.onBindActivated(false, "");
    }

    @Override
    public void onWriteSuccess(int current, int total, byte[] written) {
        LogUtils.d("ActivateComponent", "writeBindActivateData suc:");
    }
}
