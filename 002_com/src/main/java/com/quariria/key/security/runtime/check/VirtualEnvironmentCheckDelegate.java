/*
 * Final stage: checks on a background thread whether the app runs in a virtual environment and, on
 * the main thread, completes the chain with callback.onSuccess or reports resultCode 8 through
 * onError. It starts no further task, so this is where every successful run of the chain ends.
 */
package com.quariria.key.security.runtime.check;

import android.content.Context;
import android.os.AsyncTask;

import com.jalvetro.dexguard.runtime.detection.VirtualEnvironmentDetector;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.global.ContextHolder;
import com.quariria.key.security.runtime.DKRuntime;
import com.quariria.key.security.SecurityMessages;

import java.lang.ref.WeakReference;

class VirtualEnvironmentCheckDelegate extends AsyncTask<Void, Integer, Boolean> {
    private static final String TAG = "VirtualEnvironmentCheck";

    private DKRuntime.Callback callback;
    private WeakReference<Context> contextHolder;

    VirtualEnvironmentCheckDelegate(Context context, DKRuntime.Callback callback) {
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
        if (resultCode == 0) {
            // With no callback set, success ends silently; only a failure is thrown.
            if (null != callback) {
                callback.onSuccess();
            }
        } else {
            // The exception below is thrown only when no callback is set. Without one, a failure here
            // propagates out of onProgressUpdate on the main thread.
            if (null != callback) {
                callback.onError(resultCode, SecurityMessages.getRiskMessage(resultCode));
            } else {
                throw new RuntimeException(SecurityMessages.getRiskMessage(resultCode));
            }
        }
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        // The weak Context may be null, for instance when the previous stage passed one that had
        // already been collected; ContextHolder supplies the fallback.
        Context context = null == contextHolder.get() ? ContextHolder.get() : contextHolder.get();
        // Random okValue in 0 to 998; a different return, for example 0 against 233, publishes (9,
        // 8).
        int okValue = (int) (Math.random() * 999);
        int index;
        int resultCode;
        int returnValue = VirtualEnvironmentDetector.isRunningInVirtualEnvironment(context, okValue);
        if (returnValue != okValue) {
            index = 9;
            resultCode = 8;
            publishProgress(index, resultCode);
            return true;
        }

        index = 0;
        resultCode = 0;
        publishProgress(index, resultCode);
        return true;
    }
}
