/*
 * Receives the indicate-channel events for one device. Enable success and failure are forwarded to
 * the OpenCallback given at construction as codes 0 and 4009. Each incoming characteristic value
 * is handed to the BleSession that BleSessionFactory holds for deviceKey. setKey must therefore
 * have been called with that device's key before data arrives.
 */
package com.quariria.key.compat.stone.business.ble.notify;

import com.quariria.key.ble.resend.BleSession;
import com.quariria.key.components.dependence.ble.core.callback.BleIndicateCallback;
import com.quariria.key.components.dependence.ble.core.exception.WriteError;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.exception.QuaririaException;
import com.quariria.key.factory.BleSessionFactory;

public final class IndicateCallback extends BleIndicateCallback {

    private OpenCallback callback;

    IndicateCallback(OpenCallback callback) {
        this.callback = callback;
    }

    /**
     * device key used to look up the session
     */
    private String deviceKey;

    final void setKey(String deviceKey) {
        this.deviceKey = deviceKey;
    }

    @Override
    public final void onIndicateSuccess() {
        LogUtils.d("IndicateCallback", "onIndicateSuccess");

        // The fallback OpenCallback does nothing, so with a null callback the result is simply
        // discarded.
        OpenCallback resultCallback = callback != null ? callback : new OpenCallback();
        resultCallback.onResult(true, new QuaririaException(0));
    }

    @Override
    public final void onIndicateFailure(WriteError e) {
        LogUtils.d("IndicateCallback", "onIndicateFailure:" + e.toString());
        OpenCallback resultCallback = callback != null ? callback : new OpenCallback();
        resultCallback.onResult(false, new QuaririaException(4009));
    }

    @Override
    public final void onCharacteristicChanged(byte[] data) {
        // The session is looked up on every packet rather than cached, so a session replaced in
        // the factory under the same key receives later data.
        BleSession bleSession = (BleSession) BleSessionFactory.getInstance().get(deviceKey);
        bleSession.onDataReceived(data, this.deviceKey);
    }
}
