/*
 * Runnable that forwards raw calibration bytes and the vin to the calibration log callback from
 * SettingDelegate, and does nothing when the bytes are null.
 */
package com.quariria.key.ble.logic.runnable;

import com.quariria.key.global.SettingDelegate;

/**
 * 处理校准数据
 */
public class ParseCalibrateInfoRunnable implements Runnable {

    private String vin;

    /**
     * 校准信息
     */
    private byte[] calibrateInfo;

    public ParseCalibrateInfoRunnable(String vin, byte[] calibrateInfo) {
        this.calibrateInfo = calibrateInfo;
        this.vin = vin;
    }

    private byte[] getCalibrateInfo() {
        return calibrateInfo;
    }
    private String getVin() {
        return vin;
    }

    @Override
    public void run() {
        // Only null is rejected; an empty array is still delivered to the callback.
        if (null == getCalibrateInfo()) {
            return;
        }
        SettingDelegate.getIns().getCalibrateLogCallback().onCalibrateLogReceived(getVin(), getCalibrateInfo());
    }

}
