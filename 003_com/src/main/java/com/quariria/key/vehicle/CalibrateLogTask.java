/*
 * When run, forwards a block of calibration data and its tag to the calibrate log callback held by
 * SettingDelegate. It also maps the configured app id to a VehicleBrand.
 */
package com.quariria.key.vehicle;

import com.quariria.key.cache.AccountCache;
import com.quariria.key.global.SettingDelegate;

public final class CalibrateLogTask implements Runnable {
    private byte[] calibrateData;
    private String tag;

    public CalibrateLogTask(String tag, byte[] calibrateData) {
        this.calibrateData = calibrateData;
        this.tag = tag;
    }

    /**
     * With this constructor calibrateData stays null, so run returns without calling the callback.
     */
    public CalibrateLogTask() {
    }

    @Override
    public void run() {
        if (this.calibrateData == null) {
            return;
        }
        SettingDelegate.getIns().getCalibrateLogCallback().onCalibrateLogReceived(this.tag, this.calibrateData);
    }

    // Maps the configured app id to the vehicle brand.
    public static VehicleBrand getVehicleBrand() {
        // Any unlisted app id falls back to GAC. A null app id makes the string switch throw
        // NullPointerException.
        switch (AccountCache.getInstance().getAppId()) {
            case "d66a3de6db80b2bc":
            case "9e8213d97817eb44":
                return VehicleBrand.CHERY;

            case "dbe2d8473e0c8029":
                return VehicleBrand.ZOTYE;
            case "9ea603889db156b5":
                return VehicleBrand.GAC_AFTER;
            case "1c8ee836b58140f3":
                return VehicleBrand.ENOVATE;
            case "7d9cc355dbcd92fb":
                return VehicleBrand.FAW;

            default:
                return VehicleBrand.GAC;
        }
    }


}
