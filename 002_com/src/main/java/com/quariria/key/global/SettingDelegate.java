/*
 * Process-wide singleton holding the calibration log callback, created on the first getIns call
 * through a holder class. The getter never returns null: until a callback is registered, it
 * returns a no-op default.
 */
package com.quariria.key.global;

import com.quariria.key.callback.QuaririaCalibrateLogCallback;

/**
 * 设置项的全局获取，非常规Setter、Getter方式。
 */
public class SettingDelegate {

    public static SettingDelegate getIns() {
        return Holder.delegateInstance;
    }

    private static class Holder {
        private static final SettingDelegate delegateInstance
                = new SettingDelegate();
    }

    // 标校日志回调
    private QuaririaCalibrateLogCallback calibrateLogCallback;

    // 标校日志回调
    public QuaririaCalibrateLogCallback getCalibrateLogCallback() {
        if (null == calibrateLogCallback) {
            return defaultCalibrateLogCallback;
        }
        return calibrateLogCallback;
    }

    /**
     * Returns 1 and keeps the current callback when given null, or returns 0 after storing the new
     * one. A callback, once set, therefore cannot be cleared through this method.
     */
    public int setCalibrateLogCallback(QuaririaCalibrateLogCallback calibrateLogCallback) {
        if (null == calibrateLogCallback) {
            return 1;
        }
        this.calibrateLogCallback = calibrateLogCallback;
        return 0;
    }

    private QuaririaCalibrateLogCallback defaultCalibrateLogCallback = new QuaririaCalibrateLogCallback() {
        @Override
        public void onCalibrateLogReceived(String vin, byte[] logInfo) {

        }
    };

}
