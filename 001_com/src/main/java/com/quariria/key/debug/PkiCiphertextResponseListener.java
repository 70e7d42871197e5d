/*
 * Receives the reply to a PKI encrypted log-switch request from EncryptedLogSwitch. Result -13
 * calls onSuccess; any other result or a transport failure calls onError with code 1.
 */
package com.quariria.key.debug;

import com.quariria.key.ble.logic.BleOnReceiveCallback;
import com.quariria.key.ble.bean.BleWholeProtocol;
import com.quariria.key.ble.bean.recv.BlePKIInnerCustomCiphertextResponse;
import com.quariria.key.callback.QuaririaCallback;
import com.quariria.key.components.dependence.error.BleException;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.exception.QuaririaException;
import com.quariria.key.tools.ByteTools;

class PkiCiphertextResponseListener implements BleOnReceiveCallback {
    private QuaririaCallback callback;

    PkiCiphertextResponseListener(QuaririaCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onReceive(Object data, BleWholeProtocol wholeProtocol) {
        // The cast assumes the sender delivers a BlePKIInnerCustomCiphertextResponse; any other
        // type throws ClassCastException before the callback is reached.
        BlePKIInnerCustomCiphertextResponse response = (BlePKIInnerCustomCiphertextResponse) data;
        // Logs under the EncryptedLogSwitch class tag rather than a string tag, as
        // PkiWriteCallback also does.
        LogUtils.d(EncryptedLogSwitch.class, "onReceive" + ByteTools.hexBytes2String(response.getData()));
        if (response.getResult() == -13) {
            this.callback.onSuccess();
        } else {
            this.callback.onError(new QuaririaException(1));
        }
    }

    @Override
    public void onFail(BleException exception) {
        LogUtils.d(EncryptedLogSwitch.class, "onFail : " + exception.toString());
        this.callback.onError(new QuaririaException(1));
    }
}
