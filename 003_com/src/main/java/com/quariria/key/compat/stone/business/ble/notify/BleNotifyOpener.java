/*
 * Turns on notify and indicate for the configured service and characteristic of one BLE device and
 * reports the outcome through an OpenCallback. openNotify2 checks its input, stores the caller's
 * callback, device and key, then calls enableNotify, which passes the shared NotifyCallback and
 * IndicateCallback to BleGattManager. Both of those report into openCallback. On success it
 * forwards the result to the caller. On failure it asks AsyncRetryHelper for another attempt,
 * which comes back through onRetry to enableNotify. The stored fields hold a single device at a
 * time, so a new openNotify2 call replaces the previous target.
 */
package com.quariria.key.compat.stone.business.ble.notify;

import android.text.TextUtils;

import com.quariria.key.ble.retry.AsyncRetryHelper;
import com.quariria.key.components.dependence.ble.core.BleGattManager;
import com.quariria.key.components.dependence.ble.core.data.BleCommand;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.config.SDKConfigManager;
import com.quariria.key.exception.QuaririaException;
import com.quariria.key.tools.DKString;

public final class BleNotifyOpener extends AsyncRetryHelper {

    private static final String TAG = "BleNotifyOpener";

    private OpenCallback callback;
    private BleCommand device;
    private String deviceKey;

    /**
     * Shared result sink for both channel callbacks: a success from either is passed straight to
     * the caller with code 0. A failure schedules a retry 1000 ms later, and only when no retry is
     * granted does the caller receive 4009.
     */
    private OpenCallback openCallback = new OpenCallback() {
        @Override
        public final void onResult(boolean success, QuaririaException exception) {
            if (success) {
                // A no-op OpenCallback stands in when no caller callback has been stored yet, so a
                // late result is dropped instead of dereferencing null.
                OpenCallback resultCallback = callback != null ? callback : new OpenCallback();
                resultCallback.onResult(true, new QuaririaException(0));
            } else {
                boolean retry = scheduleRetry(1000L);
                if (retry) {
                    LogUtils.d(TAG, "打开通知失败，重试一次");
                } else {
                    LogUtils.d(TAG, "打开通知失败，返回结果");
                    OpenCallback resultCallback = callback != null ? callback : new OpenCallback();
                    resultCallback.onResult(false, new QuaririaException(4009));
                }
            }
        }
    };

    @Override
    protected final int getMaxRetryCount() {
        return 0;//重试几次
    }

    @Override
    public final void onRetry() {
        enableNotify();
    }

    /**
     * These initializers run in textual order after openCallback above. Moving that field below
     * them would hand both callbacks null, and every result would fall through to their no-op
     * fallback.
     */
    private NotifyCallback notifyCallback = new NotifyCallback(openCallback);
    private IndicateCallback indicateCallback = new IndicateCallback(openCallback);

    /**
     * 打开Notify
     *
     * @param mBleDev   蓝牙设备
     * @param deviceKey 设备标识
     * @param callback  结果回调
     */
    public final void openNotify2(BleCommand mBleDev, String deviceKey, OpenCallback callback) {
        LogUtils.d(TAG, "try openNotify() " + DKString.captchaString(deviceKey));
        // A missing callback is a programming error and throws. A missing key or device is
        // reported through the callback as 3000, and no stored state is changed.
        if (callback == null) {
            throw new IllegalArgumentException("callback is null ");
        }
        if (TextUtils.isEmpty(deviceKey) || mBleDev == null) {
            callback.onResult(false, new QuaririaException(3000));
            return;
        }
        this.callback = callback;
        this.device = mBleDev;
        this.deviceKey = deviceKey;

        reset();//连通后，初始化执行次数

        enableNotify();//使能通道
    }

    private void enableNotify() {
        // The key is refreshed on both callbacks before every attempt, including retries, so
        // incoming characteristic data is routed to the session of the current device.
        notifyCallback.setKey(deviceKey);
        indicateCallback.setKey(deviceKey);

        BleGattManager.getInstance().openNotify(device, SDKConfigManager.getBleServiceUUID(),
                SDKConfigManager.getBleCharacteristicNotifyUUID(),
                notifyCallback, indicateCallback);
    }

    /**
     * 关闭Notify
     *
     * @param mBleDev 蓝牙设备
     */
    public final void stopNotify2(BleCommand mBleDev) {
        LogUtils.d(TAG, "准备停止Notify");
        release();
        boolean result = BleGattManager.getInstance().stopNotify(mBleDev,
                SDKConfigManager.getBleServiceUUID(),
                SDKConfigManager.getBleCharacteristicNotifyUUID());
        LogUtils.d(TAG, "stopNotify() result:" + result);
    }
}
