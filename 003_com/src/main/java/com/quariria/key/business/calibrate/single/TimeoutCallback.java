/*
 * Runs when the scheduled step timer expires and reports error 7001 to the calibration caller.
 * Apart from logging, that onError call is its only action.
 */
package com.quariria.key.business.calibrate.single;

import com.quariria.key.callback.QuaririaCallback;
import com.quariria.key.compat.stone.business.timer.TimerTask2;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.exception.QuaririaException;

final class TimeoutCallback implements TimerTask2.TimeoutCallback {

    private QuaririaCallback callback;

    TimeoutCallback(QuaririaCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onTimeout() {
        LogUtils.d("onTimeout", "bleUserMatch onTimeouts--------");
        callback.onError(new QuaririaException(7001));
    }

}
