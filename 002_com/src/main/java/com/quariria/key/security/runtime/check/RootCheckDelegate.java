/*
 * Fourth stage: determines on a background thread whether the device is rooted and, on the main
 * thread, either starts VirtualEnvironmentCheckDelegate or reports resultCode 5. The root detector
 * answers through a callback, so queryDeviceHasRoot starts a worker thread, waits on rootMutex
 * until the callback stores its verdict, and returns that verdict to doInBackground.
 */
package com.quariria.key.security.runtime.check;

import android.content.Context;
import android.os.AsyncTask;

import com.jalvetro.dexguard.runtime.detection.RootDetector;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.global.ContextHolder;
import com.quariria.key.security.runtime.DKRuntime;
import com.quariria.key.security.SecurityMessages;

import java.lang.ref.WeakReference;

class RootCheckDelegate extends AsyncTask<Void, Integer, Boolean> {
    private static final String TAG = "RootCheck";

    private DKRuntime.Callback callback;
    private WeakReference<Context> contextHolder;

    RootCheckDelegate(Context context, DKRuntime.Callback callback) {
        this.callback = callback;
        contextHolder = new WeakReference<>(context);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
        int index = values[0];
        int resultCode = values[1];
        LogUtils.d(TAG, "check index = " + index + ",result = " + resultCode);
        // Zero passes control to the last stage with the same callback. A Context already
        // collected is passed on as null and resolved there through ContextHolder.
        if (resultCode == 0) {
            VirtualEnvironmentCheckDelegate virtualEnvironmentCheckDelegate = new VirtualEnvironmentCheckDelegate(contextHolder.get(), callback);
            virtualEnvironmentCheckDelegate.execute();
        } else {
            if (null == callback) {
                throw new RuntimeException(SecurityMessages.getRiskMessage(resultCode));
            } else {
                callback.onError(resultCode, SecurityMessages.getRiskMessage(resultCode));
            }
        }
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        Context context = null == contextHolder.get() ? ContextHolder.get() : contextHolder.get();
        int okValue = (int) (Math.random() * 999);
        int index;
        int resultCode;
        // Blocks this AsyncTask thread, not the main thread, until the detector reports.
        boolean returnBoolean = queryDeviceHasRoot(context);
        if (returnBoolean) {
            index = 6;
            resultCode = 5;
            publishProgress(index, resultCode);
            return true;
        }

        index = 0;
        resultCode = 0;
        publishProgress(index, resultCode);
        return true;
    }

    /**
     * Per-instance monitor: the waiting thread and the root callback must synchronize on the same
     * object for wait and notifyAll to pair up.
     */
    final Object rootMutex = new Object();

    // Blocks until the root detection callback reports its result.
    private boolean queryDeviceHasRoot(final Context context) {
        final boolean[] result = new boolean[1];
        // Holding the monitor while starting the worker keeps the callback's notifyAll from
        // running before wait() begins, since notifyAll must also acquire rootMutex.
        synchronized (rootMutex) {
            Thread mThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    RootDetector.checkDeviceRooted(context, new RootDetector.Callback() {
                        @Override
                        public void onRootDetectionResultReceived(int okValue, int returnValue) {
                            boolean hasRooted = checkOkValueNotEqualsReturnValue(okValue, returnValue);
                            // Stored before taking the monitor, so the value is visible to the
                            // caller once it reacquires rootMutex after waking.
                            result[0] = hasRooted;
                            synchronized (rootMutex) {
                                rootMutex.notifyAll();
                            }
                        }
                    });
                }
            });
            mThread.start();
            try {
                rootMutex.wait();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        return result[0];
    }

    /**
     * Here the pair comes from the detector's callback, not from a locally chosen value; unequal
     * values mean root was detected.
     */
    private static boolean checkOkValueNotEqualsReturnValue(int okValue, int returnValue) {
        LogUtils.i(TAG, "okValue is " + okValue + ", returnValue is " + returnValue);
        return okValue != returnValue;
    }
}
