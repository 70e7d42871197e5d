package com.quariria.key.business.calibrate;

import com.quariria.key.business.calibrate.single.SingleSimpleCalibrationHelper;
import com.quariria.key.callback.QuaririaCallback;

/**
 * Runs a SingleSimpleCalibrationHelper for one vin off the dispatcher's thread; results go to the given
 * callback.
 */
final class CalibrateDispatcher$5 implements Runnable {
    private String vin;
    private QuaririaCallback callback;

    CalibrateDispatcher$5(String vin, QuaririaCallback callback) {
        this.vin = vin;
        this.callback = callback;
    }

    @Override
    public final void run() {
        SingleSimpleCalibrationHelper calibrator = new SingleSimpleCalibrationHelper();
        calibrator.checkCalibrateAfterConnect(vin ,callback);
    }
}
