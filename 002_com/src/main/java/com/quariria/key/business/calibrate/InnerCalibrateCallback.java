package com.quariria.key.business.calibrate;

import com.quariria.key.exception.QuaririaException;

/**
 * Unlike QuaririaCallback, this adds a third outcome, onNeedAppCalibrate, besides success and error.
 */
public interface InnerCalibrateCallback {
    void onSuccess();
    void onNeedAppCalibrate();
    void onError(QuaririaException exception);
}
