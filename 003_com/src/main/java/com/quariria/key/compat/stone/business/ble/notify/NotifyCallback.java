/*
 * Notify-channel counterpart of IndicateCallback. Success and failure of enabling the channel
 * become OpenCallback results with codes 0 and 4009. Every changed characteristic value is pushed
 * to the BleSession that BleSessionFactory returns for the stored deviceKey. setKey is expected
 * before any data comes in, since the key is what routes bytes to the right session.
 */
package com.quariria.key.compat.stone.business.ble.notify;

import com.quariria.key.ble.resend.BleSession;
import com.quariria.key.components.dependence.ble.core.callback.BleNotifyCallback;
import com.quariria.key.components.dependence.ble.core.exception.WriteError;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.exception.QuaririaException;
import com.quariria.key.factory.BleSessionFactory;

public final class NotifyCallback extends BleNotifyCallback {

    private OpenCallback callback;

    NotifyCallback(OpenCallback callback) {
        this.callback = callback;
    }

    /**
     * device key used to look up the session
     */
    private String deviceKey;

    public final void setKey(String deviceKey) {
        this.deviceKey = deviceKey;
    }

    @Override
    public final void onNotifySuccess() {
        LogUtils.d("NotifyCallback", "onNotifySuccess");
        // A null callback is replaced by the no-op base OpenCallback, which makes the success
        // report harmless when nobody listens.
        OpenCallback resultCallback = callback != null ? callback : new OpenCallback();
        resultCallback.onResult(true, new QuaririaException(0));
    }

    @Override
    public final void onNotifyFailure(WriteError e) {
        LogUtils.d("NotifyCallback", "onNotifyFailure, " + e.toString());
        OpenCallback resultCallback = callback != null ? callback : new OpenCallback();
        resultCallback.onResult(false, new QuaririaException(4009));
    }


    @Override
    public final void onCharacteristicChanged(byte[] data) {
        // The same key lookup as the indicate path is used here, so data from either channel ends
        // up in one session per device.
        BleSession bleSession = (BleSession) BleSessionFactory.getInstance().get(deviceKey);
        bleSession.onDataReceived(data, this.deviceKey);
    }
}
