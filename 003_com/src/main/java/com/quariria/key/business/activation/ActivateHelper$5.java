package com.quariria.key.business.activation;

import com.quariria.key.components.dependence.ble.write.callback.BleWriteCallback;
import com.quariria.key.components.dependence.ble.write.error.WriteError;
import com.quariria.key.components.implementation.log.LogUtils;

/**
 * Write callback for the bind-activate frame; success is signalled only by ActivateHelper$4.
 */
final class ActivateHelper$5 extends BleWriteCallback {
    private ActivateHelper.ResultCallback callback;

    ActivateHelper$5(ActivateHelper.ResultCallback callback) {
        super();
        this.callback = callback;
    }

    @Override
    public final void onWriteSuccess(int current, int total, byte[] justWrite) {
        // Logs only; the outcome waits for the notify.
        LogUtils.d("ActivateComponent", "writeBindActivateData suc:");
    }

    @Override
    public final void onWriteFailure(WriteError exception) {
        LogUtils.d("ActivateComponent", "writeBindActivateData fail:" + exception.toString());
        // A failed write ends the bind with an empty ACK.
        callback.onBindActivate(false, "");
    }
}
