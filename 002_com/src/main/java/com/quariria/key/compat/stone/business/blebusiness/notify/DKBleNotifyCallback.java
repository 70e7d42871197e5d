/*
 * Adapts the library's notify callback in the same way as the indicate adapter. Setup success maps
 * to code 0 and failure maps to code 4009 on the wrapped OpenNotifyCallback. Each characteristic
 * change is forwarded to the BleDataReceiverManager entry for the stored vin.
 */
package com.quariria.key.compat.stone.business.blebusiness.notify;

import com.quariria.key.components.dependence.dkble.fastble.callback.BleNotifyCallback;
import com.quariria.key.components.dependence.dkble.fastble.exception.BleException;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.exception.QuaririaException;
import com.quariria.key.protocol.BleDataReceiverManager;

public class DKBleNotifyCallback extends BleNotifyCallback {
    private OpenNotifyCallback callback;
    private String vin;
    private static final String TAG = "NotifyCallback";

    DKBleNotifyCallback(OpenNotifyCallback callback){
        this.callback = callback;
    }

    /**
     * Set before notifications flow, since the vin chooses which receiver gets incoming packets.
     */
    public void setVin(String vin) {
        this.vin = vin;
    }

    public OpenNotifyCallback getCallback() {
        // Returns a new do-nothing listener when none was supplied, keeping callers free of null
        // checks.
        if (null == callback) {
            return new OpenNotifyCallback();
        }
        return callback;
    }

    @Override
    public void onNotifySuccess() {
        LogUtils.d(TAG, "onNotifySuccess");
        getCallback().onStartNotifyResult(true, new QuaririaException(0));
    }

    @Override
    public void onNotifyFailure(BleException exception) {
        LogUtils.d(TAG, "onNotifyFailure, " + exception.toString());
        getCallback().onStartNotifyResult(false, new QuaririaException(4009));
    }

    @Override
    public void onCharacteristicChanged(byte[] data) {
        // Passes each packet together with the vin to the receiver looked up by that vin.
        BleDataReceiverManager.getInstance().get(vin).onReceivePack(data, vin);
    }
}
