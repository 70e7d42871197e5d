/*
 * First stage of a chain of AsyncTask checks, and the only public one: it tests whether the app is
 * debuggable and, when SDKConfigManager enables it, whether a debugger is attached. On the main
 * thread a zero resultCode starts DebugKeyCheckDelegate, which leads on to the emulator, hook or
 * root, and virtual-environment stages. Any other code goes to callback.onError, or is thrown when
 * no callback is set.
 */
package com.quariria.key.security.runtime.check;

import android.content.Context;
import android.os.AsyncTask;

import com.jalvetro.dexguard.runtime.detection.DebugDetector;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.config.SDKConfigManager;
import com.quariria.key.global.ContextHolder;
import com.quariria.key.security.runtime.DKRuntime;
import com.quariria.key.security.SecurityMessages;

import java.lang.ref.WeakReference;

public class DebuggerCheckDelegate extends AsyncTask<Void, Integer, Boolean> {
    private static final String TAG = "DebuggerCheck";

    private DKRuntime.Callback callback;
    private WeakReference<Context> contextHolder;

    public DebuggerCheckDelegate(Context context, DKRuntime.Callback callback) {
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
        // Only resultCode steers the flow; index is just logged.
        if (resultCode == 0) {
            // The weak Context may already be null here; the next task then falls back to
            // ContextHolder.
            DebugKeyCheckDelegate debugKeyCheckDelegate = new DebugKeyCheckDelegate(contextHolder.get(), callback);
            debugKeyCheckDelegate.execute();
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
        // Falls back to the global ContextHolder when the weakly held Context has been collected.
        Context context = null == contextHolder.get() ? ContextHolder.get() : contextHolder.get();
        int okValue = (int) (Math.random() * 999);
        int index;
        int resultCode;
        int returnValue = DebugDetector.isDebuggable(context, okValue);
        if (returnValue != okValue) {
            index = 1;
            resultCode = 1;
            publishProgress(index, resultCode);
            return true;
        }
        // Resetting to okValue makes this step pass when the config disables debugger checking, so
        // only a real mismatch from isDebuggerConnected publishes (3, 2).
        returnValue = okValue;
        if (SDKConfigManager.isDebuggingCheck()) {
            returnValue = DebugDetector.isDebuggerConnected(okValue);
        }
        if (returnValue != okValue) {
            index = 3;
            resultCode = 2;
            publishProgress(index, resultCode);
            return true;
        }
        index = 0;
        resultCode = 0;
        publishProgress(index, resultCode);
        return true;
    }
}
