/*
 * Chooses how to calibrate a connected vehicle from the configured BLE location type, and hands
 * the outcome to the given callback. Type 1 needs no calibration and succeeds at once. Types 2 and
 * 5 succeed at once for a calibration vin and otherwise run a single-calibration check: type 2 on
 * the calling thread, type 5 on a new thread. Type 6 runs a multi calibration that is told whether
 * the vin is a calibration vin. Any other type runs the plain multi calibration without that flag.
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

public class CalibrateDispatcher {
    /**
     * vehicleProperty must not be null because its vin is read first. The vin itself is only used
     * by types 2 and 5.
     */
    public final void calibrate(@NonNull QuaririaVehicleProperty vehicleProperty, final boolean isCalibrationVin, final QuaririaCallback callback) {
        LogUtils.d(CalibrateDispatcher.class, "处理标定逻辑");
        final String vin = vehicleProperty.getVin();
        if (SDKConfigManager.getBleLocationType() == 1) {
            LogUtils.d(CalibrateDispatcher.class, "无需定位功能,无需标定");
            callback.onSuccess();
        } else if (SDKConfigManager.getBleLocationType() == 2) {
            if(isCalibrationVin) {
                callback.onSuccess();
            } else {
                SingleCalibrationHelper locationCalibrator = new SingleCalibrationHelper();
                locationCalibrator.checkCalibrateAfterConnect(vin, callback);
            }
        }else if (SDKConfigManager.getBleLocationType() == 5) {
            if(isCalibrationVin) {
                callback.onSuccess();
            } else {
                new Thread(new SimpleCalibrationRunnable(vin, callback)).start();
            }
        }else if(SDKConfigManager.getBleLocationType() == 6) {
            MultiCalibrateWithSelfCalibrate calibrator = new MultiCalibrateWithSelfCalibrate();
            calibrator.prepareMultiCalibration(vehicleProperty, isCalibrationVin, callback);
        }else {
            MultiCalibrateHelper helper = new MultiCalibrateHelper();
            helper.prepareMultiCalibration(vehicleProperty, callback);
        }
    }

    /**
     * Runs a SingleSimpleCalibrationHelper for one vin off the dispatcher's thread; results go to the given
     * callback.
     */
    static final class SimpleCalibrationRunnable implements Runnable {
        private String vin;
        private QuaririaCallback callback;

        SimpleCalibrationRunnable(String vin, QuaririaCallback callback) {
            this.vin = vin;
            this.callback = callback;
        }

        @Override
        public final void run() {
            // A new helper is made on each run, so no calibration state is kept between runs.
            SingleSimpleCalibrationHelper calibrator = new SingleSimpleCalibrationHelper();
            calibrator.checkCalibrateAfterConnect(vin ,callback);
        }
    }
}
