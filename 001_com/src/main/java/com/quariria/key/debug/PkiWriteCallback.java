/*
 * Write-stage callback for the PKI encrypted log-switch request. Success is only logged, because
 * PkiCiphertextResponseListener reports the final outcome.
 */
package com.quariria.key.debug;

import com.quariria.key.callback.QuaririaCallback;
import com.quariria.key.components.dependence.dkble.fastble.exception.BleException;
import com.quariria.key.components.dependence.dkble.fastble.callback.BleWriteCallback;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.exception.QuaririaException;

/**
 * PKI BLE写回调
 */
class PkiWriteCallback extends BleWriteCallback {
    private QuaririaCallback callback;

    PkiWriteCallback(QuaririaCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onWriteSuccess(int wholeP, int current, byte[] justWrite) {
        LogUtils.d(EncryptedLogSwitch.class, "onWriteSuccess");
    }

    @Override
    public void onWriteFailure(BleException exception) {
        LogUtils.d(EncryptedLogSwitch.class, "onWriteFailure" + exception.toString());
        // Reports 3002 with no message, dropping both the BLE exception's code and its message;
        // the plain ciphertext write callback keeps the message.
        this.callback.onError(new QuaririaException(3002));
    }
}
