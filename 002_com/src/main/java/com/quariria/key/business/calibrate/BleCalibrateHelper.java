/*
 * Chooses a calibration path from the configured BLE location type and hands the caller's callback
 * to it. Type 1 succeeds at once. Types 2 and 5 succeed at once on an activation connect, and
 * otherwise check calibration for the vin, with type 5 doing so on a new thread. Type 6 runs
 * multi-calibration with self calibration, and any other value runs plain multi-calibration.
 */
package com.quariria.key.business.calibrate;

import androidx.annotation.NonNull;

import com.quariria.key.business.bean.QuaririaVehicleProperty;
import com.quariria.key.business.calibrate.multi.MultiCalibrateHelper;
import com.quariria.key.business.calibrate.multi.MultiCalibrateWithSelfCalibrate;
import com.quariria.key.business.calibrate.single.SingleCalibrationHelper;
import com.quariria.key.business.calibrate.single.SingleSimpleCalibrationHelper;
import com.quariria.key.callback.QuaririaCallback;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.config.SDKConfigManager;

public class BleCalibrateHelper {

    // type=5 简单标定
    private static final int SIMPLE_CALIBRATE_TYPE = 5;

    // type=6 个人标定
    private static final int PERSONAL_CALIBRATE_TYPE = 6;

    /**
     * property must be non-null because its vin is read first. callback is invoked directly in
     * several branches without a null check.
     */
    public void onProcessCalibration(@NonNull QuaririaVehicleProperty property, boolean isActivateConnect, QuaririaCallback callback) {
        LogUtils.d(BleCalibrateHelper.class, "处理标定逻辑");
        final String vin = property.getVin();

        if (SDKConfigManager.getBleLocationType() == 1) {
            LogUtils.d(BleCalibrateHelper.class, "无需定位功能,无需标定");
            callback.onSuccess();
        } else if (SDKConfigManager.getBleLocationType() == 2) {
            if (isActivateConnect) {
                callback.onSuccess();
            } else {
                new SingleCalibrationHelper().checkCalibrateAfterConnect(vin, callback);
            }
        } else if (SDKConfigManager.getBleLocationType() == SIMPLE_CALIBRATE_TYPE) {
            if (isActivateConnect) {
                callback.onSuccess();
            } else {
                // The type-5 check runs on its own thread, so this method returns before that
                // check finishes.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        new SingleSimpleCalibrationHelper().checkCalibrateAfterConnect(vin, callback);
                    }
                }).start();
            }
        } else if (SDKConfigManager.getBleLocationType() == PERSONAL_CALIBRATE_TYPE) {
            // This is the only branch that passes isActivateConnect on, leaving that decision to
            // MultiCalibrateWithSelfCalibrate.
            new MultiCalibrateWithSelfCalibrate().prepareMultiCalibration(property, isActivateConnect, callback);
        } else {
            // Any type not matched above, such as 3 or 4, ends here, and isActivateConnect is not
            // used.
            new MultiCalibrateHelper().prepareMultiCalibration(property, callback);
        }
    }
}
