/*
 * Negotiates the MTU with a BLE device and reports the outcome through an MtuCallback. setMtu
 * stores the callback and target, then asks BleClient to set the configured MTU size, passing a
 * MtuSetterListener bound to this setter. On failure that listener calls retryLater, and onRetry
 * repeats the same request against the stored target. Because retries read the target and callback
 * fields written by setMtu, setMtu must run before any retry.
 */
package com.quariria.key.ble.mtu;

import com.quariria.key.ble.retry.AsyncRetryHelper;
import com.quariria.key.components.dependence.ble.core.BleClient;
import com.quariria.key.components.dependence.ble.core.data.BleCommand;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.config.SDKConfigManager;
import com.quariria.key.exception.QuaririaException;
import com.quariria.key.tools.DKString;

public final class MtuSetter extends AsyncRetryHelper {
    private MtuCallback callback;
    private BleCommand target;

    @Override
    protected final int getMaxRetryCount() {
        // The retry limit as read by AsyncRetryHelper.
        return 2;
    }

    @Override
    public final void onRetry() {
        // Each retry re-reads the configured MTU size and builds a fresh listener bound to this
        // setter.
        BleClient.getInstance().setMtu(target, SDKConfigManager.getMTUSize(), new MtuSetterListener(this));
    }

    public final void setMtu(BleCommand device, MtuCallback resultCallback) {
        // The MAC is masked by captchaString before logging, and a null device logs an empty
        // string.
        LogUtils.d("BleMTUSetter", "setMTU " + (device == null ? "" : DKString.captchaString(device.getMac())));
        if (resultCallback == null) {
            throw new IllegalArgumentException("You must set callback");
        } else {
            this.callback = resultCallback;
        }

        // A null device fails at once with 4009 and no BLE request is sent.
        if (device == null) {
            MtuCallback current = this.callback == null ? new MtuCallback() : this.callback;
            current.onResult(false, new QuaririaException(4009));
        } else {
            this.target = device;
            BleClient.getInstance().setMtu(this.target, SDKConfigManager.getMTUSize(), new MtuSetterListener(this));
        }

    }

    public final MtuCallback getCallback() {
        // Returns a no-op callback when none is set, so the listener can call onResult without a
        // null check.
        return callback == null ? new MtuCallback() : callback;
    }

    // Lets the listener schedule one more attempt 300 ms later.
    boolean retryLater() {
        return scheduleRetry(300L);
    }
}
