/*
 * Opens BLE notify or indicate on a device's configured service and notify characteristic, and
 * reports the outcome to the caller's OpenNotifyCallback. openNotify checks its input and stores
 * the device, vin and callback, then init() and onStart() from AsyncRetryHelper start the attempt.
 * Both library callbacks report to the shared innerCallback. On failure, innerCallback asks
 * callRetry(1000L) for a delayed retry; if no retry is scheduled, it reports code 4009. stopNotify
 * calls release() before closing the channel.
 */
package com.quariria.key.compat.stone.business.blebusiness.notify;

import android.text.TextUtils;

import com.quariria.key.ble.base.AsyncRetryHelper;
import com.quariria.key.components.dependence.dkble.fastble.BleManager;
import com.quariria.key.components.dependence.dkble.fastble.data.BleDevice;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.config.SDKConfigManager;
import com.quariria.key.exception.QuaririaException;
import com.quariria.key.tools.DKString;

/**
 * 打开notify通道
 */

public class BleNotifyOpener extends AsyncRetryHelper {

    private static final String TAG = "BleNotifyOpener";

    private BleDevice bleDevice;
    private String vin;
    private OpenNotifyCallback outCallback;

    public BleNotifyOpener() {
    }

    @Override
    protected int getTotalRetryTime() {
        // Retry allowance given to AsyncRetryHelper; whether callRetry schedules a retry with it
        // is decided in that base class.
        return 0;
    }

    public void openNotify(BleDevice bleDevice, String vin, OpenNotifyCallback callback) {
        LogUtils.d(TAG, "try openNotify() " + DKString.captchaString(vin));
        // A null callback throws at once, because every later outcome, including bad input, is
        // reported through it.
        if (null == callback) {
            throw new IllegalArgumentException("callback is null ");
        }

        // Bad input reports code 3000 synchronously, and no state is stored and no attempt starts.
        if (TextUtils.isEmpty(vin) || null == bleDevice) {
            callback.onStartNotifyResult(false, new QuaririaException(3000));
            return;
        }

        // These must be stored before onStart(), since openNotify() reads bleDevice and vin from
        // the fields.
        this.outCallback = callback;
        this.bleDevice = bleDevice;
        this.vin = vin;
        init();
        onStart();
    }

    @Override
    public void onStart() {
        openNotify();
    }

    private void openNotify() {

        // Both callbacks get the vin so that data arriving on either path is routed to this
        // vehicle's receiver.
        dkBleNotifyCallback.setVin(vin);
        dkBleIndicateCallback.setVin(vin);

        BleManager.getInstance().openNotifyOrIndicate(bleDevice, SDKConfigManager.getBleServiceUUID(), SDKConfigManager.getBleCharacteristicNotifyUUID(), dkBleNotifyCallback, dkBleIndicateCallback);
    }

    public void stopNotify(BleDevice bleDevice) {
        LogUtils.d(TAG, "准备停止Notify");
        release(); // 关循环
        // The result is only logged; the caller is not told whether stopping succeeded.
        boolean result = BleManager.getInstance().stopNotifyOrIndicate(bleDevice, SDKConfigManager.getBleServiceUUID(),
                SDKConfigManager.getBleCharacteristicNotifyUUID());
        LogUtils.d(TAG, "stopNotify() result:" + result);
    }

    /**
     * Falls back to a no-op listener when openNotify has not stored a callback.
     */
    private OpenNotifyCallback getOutCallback() {
        if (null == outCallback) {
            return new OpenNotifyCallback();
        }
        return outCallback;
    }

    // 打开notify通道结果回调
    private OpenNotifyCallback innerCallback = new OpenNotifyCallback() {
        @Override
        public void onStartNotifyResult(boolean isSuc, QuaririaException dkException) {
            if (isSuc) {
                getOutCallback().onStartNotifyResult(true, new QuaririaException(0));
            } else {
                // Success is passed on with code 0, while only a failure that is not retried
                // reaches the caller with 4009.
                boolean isAsyncRetry = callRetry(1000L); // 间隔1秒后重试
                if (isAsyncRetry) {
                    LogUtils.d(TAG, "打开通知失败，重试一次");
                } else {
                    LogUtils.d(TAG, "打开通知失败，返回结果");
                    getOutCallback().onStartNotifyResult(false, new QuaririaException(4009));
                }
            }
        }
    };
    /**
     * innerCallback is declared above so that it is already assigned when these initializers pass
     * it in.
     */
    private DKBleNotifyCallback dkBleNotifyCallback = new DKBleNotifyCallback(innerCallback);
    private DKBleIndicateCallback dkBleIndicateCallback = new DKBleIndicateCallback(innerCallback);
}
