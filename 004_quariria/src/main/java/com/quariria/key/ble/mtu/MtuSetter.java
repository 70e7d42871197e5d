/*
 * Requests the configured MTU size for a BLE device and reports the outcome through a
 * MtuResultCallback. setMtu stores the callback and device, then starts negotiation.
 * MtuNegotiationCallback reports back; on failure, retryNegotiation goes through the inherited
 * retry logic, and onStart repeats the same request on the stored device.
 */
package com.quariria.key.ble.mtu;

import com.quariria.key.ble.base.AsyncRetryHelper;
import com.quariria.key.components.dependence.dkble.fastble.BleManager;
import com.quariria.key.components.dependence.dkble.fastble.data.BleDevice;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.config.SDKConfigManager;
import com.quariria.key.exception.QuaririaException;
import com.quariria.key.tools.DKString;

public final class MtuSetter extends AsyncRetryHelper {

    private BleDevice bleDevice;
    private MtuResultCallback callback;

    @Override
    protected final int getTotalRetryTime() {
        // Retry budget handed to the inherited retry logic.
        return 2;
    }

    @Override
    public final void onStart() {
        BleManager.getInstance().setMtu(bleDevice, SDKConfigManager.getMTUSize(), new MtuNegotiationCallback(this));
    }

    public final void setMtu(BleDevice bleDevice, MtuResultCallback callback) {
        LogUtils.d("BleMTUSetter", "setMTU " + (null == bleDevice ? "" : DKString.captchaString(bleDevice.getName())));

        // A missing callback is rejected before any state changes.
        if (null == callback) {
            throw new IllegalArgumentException("You must set callback");
        }

        this.callback = callback;

        // A null device reports failure code 4009 at once and starts no negotiation. bleDevice
        // keeps any earlier value, which onStart would still use.
        if (null == bleDevice) {
            getCallback().onResult(false, new QuaririaException(4009));
            return;
        }

        this.bleDevice = bleDevice;
        BleManager.getInstance().setMtu(this.bleDevice, SDKConfigManager.getMTUSize(), new MtuNegotiationCallback(this));
    }

    public final MtuResultCallback getCallback() {
        return null == callback ? new MtuResultCallback() : callback;
    }

    // Lets the negotiation callback use the inherited retry, with a 300 ms delay.
    static boolean retryNegotiation(MtuSetter setter) {
        return setter.callRetry(300L);
    }

}
