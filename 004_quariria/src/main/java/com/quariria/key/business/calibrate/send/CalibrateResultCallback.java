/*
 * Relays the outcome of a calibration write to the CalibrateTask's caller by posting each
 * onSuccess or onError as a Runnable to the MainHandler handler. task.callback is read when the
 * posted Runnable runs, not when the result arrives.
 */
package com.quariria.key.business.calibrate.send;

import android.os.Handler;

import com.quariria.key.callback.QuaririaCallback;
import com.quariria.key.exception.QuaririaException;
import com.quariria.key.tools.MainHandler;

final class CalibrateResultCallback implements QuaririaCallback {
    final CalibrateTask task;

    CalibrateResultCallback(CalibrateTask task) {
        this.task = task;
    }

    @Override
    public final void onSuccess() {
        Handler handler = MainHandler.getInstance();
        handler.post(new Runnable() {
            @Override
            public final void run() {
                task.callback.onSuccess();
            }
        });
    }

    @Override
    public final void onError(final QuaririaException exception) {
        Handler handler = MainHandler.getInstance();
        handler.post(new Runnable() {
            @Override
            public final void run() {
                // The exception parameter is final so the anonymous Runnable can capture it.
                task.callback.onError(exception);
            }
        });
    }
}
