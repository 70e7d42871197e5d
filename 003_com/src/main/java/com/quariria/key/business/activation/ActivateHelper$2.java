package com.quariria.key.business.activation;

import com.quariria.key.components.dependence.ble.write.callback.BleWriteCallback;
import com.quariria.key.components.dependence.ble.write.error.WriteError;
import com.quariria.key.components.implementation.log.LogUtils;

/**
 * Write callback for the bind-verify frame; the result itself comes later through the notify
 * listener.
 */
final class ActivateHelper$2 extends BleWriteCallback {
    private ActivateHelper.ResultCallback callback;

    ActivateHelper$2(ActivateHelper.ResultCallback callback) {
        super();
        this.callback = callback;
    }

    @Override
    public final void onWriteSuccess(int current, int total, byte[] justWrite) {
        // A successful write only logs; onBindVerify is not called here.
        LogUtils.d("ActivateComponent", "write  writeBindVerityData suc:");
    }

    @Override
    public final void onWriteFailure(WriteError exception) {
        LogUtils.d("ActivateComponent", "write VerityData fail:" + exception.toString());
        // Reports failure with an empty result string.
        callback.onBindVerify(false, "");
    }
}
