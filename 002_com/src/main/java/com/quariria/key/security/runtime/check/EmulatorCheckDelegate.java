/*
 * Third stage: runs the emulator check in the background and, on the main thread, either reports
 * the risk or picks the next stage from SDKConfigManager. With hook checking on,
 * HookedCheckDelegate follows and repeats the earlier checks before passing on to root checking;
 * otherwise RootCheckDelegate follows directly. Both routes end with the virtual-environment
 * check.
 */
package com.quariria.key.security.runtime.check;

import android.content.Context;
import android.os.AsyncTask;

import com.jalvetro.dexguard.runtime.detection.EmulatorDetector;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.config.SDKConfigManager;
import com.quariria.key.global.ContextHolder;
import com.quariria.key.security.runtime.DKRuntime;
import com.quariria.key.security.SecurityMessages;

import java.lang.ref.WeakReference;

class EmulatorCheckDelegate extends AsyncTask<Void, Integer, Boolean> {
    private static final String TAG = "EmulatorCheck";

    private DKRuntime.Callback callback;
    private WeakReference<Context> contextHolder;

    EmulatorCheckDelegate(Context context, DKRuntime.Callback callback) {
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
            // The config is read at this moment on the main thread, not when the chain started.
            if (SDKConfigManager.isHookCheck()) {
                HookedCheckDelegate hookedCheckDelegate = new HookedCheckDelegate(contextHolder.get(), callback);
                hookedCheckDelegate.execute();
            } else {
                RootCheckDelegate rootCheckDelegate = new RootCheckDelegate(contextHolder.get(), callback);
                rootCheckDelegate.execute();
            }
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
        // A random okValue in 0 to 998; a detector return that differs, for example 12 against
        // 640, publishes (5, 4).
        int okValue = (int) (Math.random() * 999);
        int index;
        int resultCode;
        int returnValue = EmulatorDetector.isRunningInEmulator(context, okValue);
        if (returnValue != okValue) {
            index = 5;
            resultCode = 4;
            publishProgress(index, resultCode);
            return true;
        }

        index = 0;
        resultCode = 0;
        publishProgress(index, resultCode);
        return true;
    }
}
