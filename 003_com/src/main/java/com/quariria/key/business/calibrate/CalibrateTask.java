/*
 * A Runnable that, when run, builds a new CalibrationTask and calibrates the stored VIN with the
 * stored callback; CalibrateManager starts it on its own thread.
 */
package com.quariria.key.business.calibrate;

import com.quariria.key.business.calibrate.single.CalibrationTask;
import com.quariria.key.callback.QuaririaCallback;

/**
 * Calibration on background thread.
 */
final class CalibrateTask implements Runnable {
    private String vin;
    private QuaririaCallback callback;

    CalibrateTask(String vin, QuaririaCallback callback) {
        this.vin = vin;
        this.callback = callback;
    }

    @Override
    public void run() {
        CalibrationTask task = new CalibrationTask();
        task.calibrate(vin, callback);
    }
}
