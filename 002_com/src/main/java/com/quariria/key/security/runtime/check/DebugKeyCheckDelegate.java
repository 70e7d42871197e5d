/*
 * Checks on a background thread whether the app is signed with a debug key, then on the main
 * thread either starts EmulatorCheckDelegate or reports the risk. doInBackground posts an (index,
 * resultCode) pair through publishProgress, and onProgressUpdate acts on that pair, so the task's
 * Boolean result carries no information.
 */
package com.quariria.key.security.runtime.check;

import android.content.Context;
import android.os.AsyncTask;

import com.jalvetro.dexguard.runtime.detection.DebugDetector;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.global.ContextHolder;
import com.quariria.key.security.runtime.DKRuntime;
import com.quariria.key.security.SecurityMessages;

import java.lang.ref.WeakReference;

class DebugKeyCheckDelegate extends AsyncTask<Void, Integer, Boolean> {
    private static final String TAG = "DebugKeyCheck";

    private DKRuntime.Callback callback;
    /**
     * Held weakly so a pending task does not keep the caller's Context alive; get() may return
     * null by the time the task runs.
     */
    private WeakReference<Context> contextHolder;

    DebugKeyCheckDelegate(Context context, DKRuntime.Callback callback) {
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
        // Zero means the check passed. The next task is created here because onProgressUpdate runs
        // on the main thread, where AsyncTask.execute must be called.
        if (resultCode == 0) {
            EmulatorCheckDelegate emulatorCheckDelegate = new EmulatorCheckDelegate(contextHolder.get(), callback);
            emulatorCheckDelegate.execute();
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
        // Yields 0 to 998. Any detector return other than this value counts as a finding: with
        // okValue 417 and a return of 3, the pair (4, 3) is published.
        int okValue = (int) (Math.random() * 999);
        int returnValue = DebugDetector.isSignedWithDebugKey(context, okValue);
        int resultCode;
        int index;
        if (returnValue != okValue) {
            index = 4;
            resultCode = 3;
            publishProgress(index, resultCode);
            return true;
        }
        index = 0;
        resultCode = 0;
        publishProgress(index, resultCode);
        return true;
    }
}
