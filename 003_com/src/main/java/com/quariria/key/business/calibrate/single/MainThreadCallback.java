/*
 * Reposts a calibration upload result onto the main-thread Handler from MainHandler, then passes
 * it to the callback held by the CalibrationTask. The task's callback field is read when the
 * posted runnable runs, not when the result arrives.
 */
package com.quariria.key.business.calibrate.single;

import android.os.Handler;

import com.quariria.key.callback.QuaririaCallback;
import com.quariria.key.exception.QuaririaException;
import com.quariria.key.tools.MainHandler;

final class MainThreadCallback implements QuaririaCallback {
    final CalibrationTask calibrationTask;

    MainThreadCallback(CalibrationTask calibrationTask) {
        this.calibrationTask = calibrationTask;
    }



    @Override
    public void onSuccess() {
        //主线程操作
        ((Handler) MainHandler.getInstance()).post(new Runnable() {
            @Override
            public void run() {
                calibrationTask.callback.onSuccess();
            }
        });
    }

    @Override
    public void onError(final QuaririaException exception) {
        // 主线程操作
        ((Handler) MainHandler.getInstance()).post(new Runnable() {
            @Override
            public void run() {
                // exception is declared final so the anonymous runnable can capture it.
                calibrationTask.callback.onError(exception);
            }
        });
    }
}
