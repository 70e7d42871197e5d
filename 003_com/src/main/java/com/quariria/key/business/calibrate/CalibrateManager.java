/*
 * Picks a calibration path from the SDK's configured BLE location type, reading that setting again
 * for each check. Type 1 needs no calibration and succeeds at once. Types 2 and 5 succeed at once
 * when mock is set, and otherwise run single calibration, inline for 2 and on a new thread for 5.
 * Type 6 hands everything, including mock, to MultiCalibrateHelper2. Any other value falls through
 * to MultiCalibrateHelper.
 */
package com.quariria.key.business.calibrate;

import androidx.annotation.NonNull;

import com.quariria.key.business.bean.QuaririaVehicleProperty;
import com.quariria.key.business.calibrate.multi.MultiCalibrateHelper;
import com.quariria.key.business.calibrate.multi.MultiCalibrateHelper2;
import com.quariria.key.business.calibrate.single.CalibrationSender;
import com.quariria.key.callback.QuaririaCallback;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.config.SDKConfigManager;

public class CalibrateManager {
    // dispatches calibration by the configured BLE location type
    public final void calibrate(@NonNull final QuaririaVehicleProperty vehicleProperty,
                          boolean mock, final QuaririaCallback callback) {
        LogUtils.d(CalibrateManager.class, "处理标定逻辑");
        final String vin = vehicleProperty.getVin();
        if (SDKConfigManager.getBleLocationType() == 1) {
            LogUtils.d(CalibrateManager.class, "无需定位功能,无需标定");
            callback.onSuccess();
            return;
        }

        if (SDKConfigManager.getBleLocationType() == 2) {
            if (mock) {
                callback.onSuccess();
                return;
            } else {
                CalibrationSender calibrationSender = new CalibrationSender();
                calibrationSender.calibrate(vin, callback);
                return;
            }
        }

        if (SDKConfigManager.getBleLocationType() == 5) {
            if (mock) {
                callback.onSuccess();
                return;
            }
            // Type 5 starts CalibrateTask on a new thread and returns without waiting, so
            // calibrate comes back before calibration ends.
            Thread thread = new Thread(new CalibrateTask(vin, callback));
            thread.start();
            return;
        }

        if (SDKConfigManager.getBleLocationType() == 6) {
            MultiCalibrateHelper2 helper = new MultiCalibrateHelper2();
            helper.startCalibrate(vehicleProperty, mock, callback);
            return;
        }

        // This is the fallback for every unlisted location type, and mock is not passed on, so
        // mock has no effect here.
        MultiCalibrateHelper calibrateHelper = new MultiCalibrateHelper();
        calibrateHelper.prepareMultiCalibration(vehicleProperty, callback);
    }
}
