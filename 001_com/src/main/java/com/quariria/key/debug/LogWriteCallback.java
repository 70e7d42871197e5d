/*
 * Write-stage callback for the plaintext log-switch request. Success is only logged, because the
 * outcome arrives through LogSwitchResponseListener; a failure is forwarded straight to the
 * caller.
 */
package com.quariria.key.debug;

import com.quariria.key.callback.QuaririaCallback;
import com.quariria.key.components.dependence.dkble.fastble.exception.BleException;
import com.quariria.key.components.dependence.dkble.fastble.callback.BleWriteCallback;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.exception.QuaririaException;

/**
 * BLE写回调
 */
class LogWriteCallback extends BleWriteCallback {
    private QuaririaCallback callback;

    LogWriteCallback(QuaririaCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onWriteSuccess(int wholeP, int current, byte[] justWrite) {
        LogUtils.d("SDKInnerDebugBusiness", "onWriteSuccess");
    }

    @Override
    public void onWriteFailure(BleException exception) {
        LogUtils.d("SDKInnerDebugBusiness", "onWriteFailure:" + exception.toString());
        // Keeps both the BLE exception's own code and its message, unlike the ciphertext write
        // callbacks, which substitute 3002.
        this.callback.onError(new QuaririaException(exception.getCode(), exception.getMessage()));
    }
}
