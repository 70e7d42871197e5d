/*
 * Receives the reply to a plain (non-PKI) encrypted log-switch request sent by EncryptedLogSwitch
 * and turns it into one QuaririaCallback outcome: a result of -13 calls onSuccess, and any other
 * result or a transport failure calls onError with code 1.
 */
package com.quariria.key.debug;

import com.quariria.key.ble.logic.BleOnReceiveCallback;
import com.quariria.key.ble.bean.BleWholeProtocol;
import com.quariria.key.ble.bean.recv.BleInnerCustomCiphertextResponse;
import com.quariria.key.callback.QuaririaCallback;
import com.quariria.key.components.dependence.error.BleException;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.exception.QuaririaException;
import com.quariria.key.tools.ByteTools;

class CiphertextResponseListener implements BleOnReceiveCallback {
    private QuaririaCallback callback;

    CiphertextResponseListener(QuaririaCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onReceive(Object data, BleWholeProtocol wholeProtocol) {
        // The cast assumes the sender delivers a BleInnerCustomCiphertextResponse for this
        // request; any other type throws ClassCastException before the callback is reached.
        BleInnerCustomCiphertextResponse custom = (BleInnerCustomCiphertextResponse) data;
        LogUtils.d("BleInnerCustomCiphertextBusiness", "onReceive" + ByteTools.hexBytes2String(custom.getData()));
        // -13 is the only result accepted as success; for example, a result of 0 goes to onError.
        if (custom.getResult() == -13) {
            this.callback.onSuccess();
        } else {
            this.callback.onError(new QuaririaException(1));
        }
    }

    @Override
    public void onFail(BleException exception) {
        LogUtils.d("BleInnerCustomCiphertextBusiness", "onFail : " + exception.toString());
        this.callback.onError(new QuaririaException(1));
    }
}
