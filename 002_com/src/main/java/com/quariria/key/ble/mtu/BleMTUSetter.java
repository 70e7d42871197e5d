/*
 * Negotiates the BLE MTU for one device and reports the outcome through a BleMTUSetCallback.
 * setMTU stores the callback and device, then onStart asks BleManager to set the MTU size from
 * SDKConfigManager. A failure goes to callRetry from AsyncRetryHelper with a 300 ms delay; only
 * when that returns false does the callback get false with code 4015. Success reports true with
 * code 0. The callback and device are instance fields, so one setter holds one request at a time.
 */
package com.quariria.key.ble.mtu;

import com.quariria.key.ble.base.AsyncRetryHelper;
import com.quariria.key.components.dependence.dkble.fastble.BleManager;
import com.quariria.key.components.dependence.dkble.fastble.callback.BleMtuChangedCallback;
import com.quariria.key.components.dependence.dkble.fastble.data.BleDevice;
import com.quariria.key.components.dependence.dkble.fastble.exception.BleException;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.config.SDKConfigManager;
import com.quariria.key.exception.QuaririaException;
import com.quariria.key.tools.DKString;

public class BleMTUSetter extends AsyncRetryHelper {

    private static final String TAG = "BleMTUSetter";

    private BleMTUSetCallback callback;
    private BleDevice bleDevice;

    @Override
    protected int getTotalRetryTime() {
        // The retry total handed to the AsyncRetryHelper base.
        return 2;
    }

    @Override
    public void onStart() {
        BleManager.getInstance().setMtu(bleDevice, SDKConfigManager.getMTUSize(), new BleMtuChangedCallback() {
            @Override
            public void onSetMTUFailure(BleException exception) {
                LogUtils.d(TAG, "onSetMTUFailure, exception:" + exception);
                // When callRetry returns true, the retry is left to the base helper and no result
                // is reported yet.
                if (callRetry(300)) {
                    LogUtils.d(TAG, "协商MTU失败，重试一次");
                } else {
                    LogUtils.d(TAG, "协商MTU失败，返回结果");
                    BleMTUSetter.this.getCallback().onResult(false, new QuaririaException(4015));
                }
            }

            @Override
            public void onMtuChanged(int mtu) {
                LogUtils.i(TAG, "MTU协商完成 mtu:" + mtu);

                // The success result still carries a QuaririaException, with code 0, rather than
                // null.
                BleMTUSetter.this.getCallback().onResult(true, new QuaririaException(0));
            }
        });
    }

    public void setMTU(BleDevice bleDevice, BleMTUSetCallback callback) {
        LogUtils.d(TAG, "setMTU " + (null == bleDevice ? "" : DKString.captchaString(bleDevice.getName())));
        // The callback is checked first so that a null device can still be reported through it.
        if (null == callback) {
            throw new IllegalArgumentException("You must set callback");
        }

        this.callback = callback;

        // A null device fails at once with code 4009 and never reaches BleManager; the bleDevice
        // field keeps any earlier device.
        if (null == bleDevice) {
            getCallback().onResult(false, new QuaririaException(4009));
            return;
        }
        this.bleDevice = bleDevice;

        onStart();
    }

    /**
     * Falls back to a no-op callback, so onResult can be called without a null check.
     */
    public BleMTUSetCallback getCallback() {
        if (null == callback) {
            return new BleMTUSetCallback();
        }
        return callback;
    }

}
