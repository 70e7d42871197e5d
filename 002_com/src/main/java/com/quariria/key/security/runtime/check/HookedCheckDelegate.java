/*
 * Runs, in one background pass, the debuggable, debugger, debug-key, emulator, root, two hook and
 * virtual-environment checks, stopping at the first that fails and publishing its (index,
 * resultCode) pair. On the main thread a zero resultCode hands off to RootCheckDelegate, so the
 * root and virtual-environment checks run a second time after this pass; any other code goes to
 * the callback or is thrown. Root detection answers through a callback, so queryDeviceHasRoot
 * parks the background thread until the detector reports.
 */
package com.quariria.key.security.runtime.check;

import android.content.Context;
import android.os.AsyncTask;

import com.jalvetro.dexguard.runtime.detection.DebugDetector;
import com.jalvetro.dexguard.runtime.detection.EmulatorDetector;
import com.jalvetro.dexguard.runtime.detection.HookDetector;
import com.jalvetro.dexguard.runtime.detection.RootDetector;
import com.jalvetro.dexguard.runtime.detection.VirtualEnvironmentDetector;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.config.SDKConfigManager;
import com.quariria.key.global.ContextHolder;
import com.quariria.key.security.runtime.DKRuntime;
import com.quariria.key.security.SecurityMessages;

import java.lang.ref.WeakReference;

class HookedCheckDelegate extends AsyncTask<Void, Integer, Boolean> {
    private static final String TAG = "HookedCheck";

    private DKRuntime.Callback callback;
    private WeakReference<Context> contextHolder;

    HookedCheckDelegate(Context context, DKRuntime.Callback callback) {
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
            RootCheckDelegate rootCheckDelegate = new RootCheckDelegate(contextHolder.get(), callback);
            rootCheckDelegate.execute();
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
        // Unlike the other stages, okValue is fixed at 1 here; each detector result is still
        // judged only by whether it differs from it.
        int okValue = 1;
        int returnValue;
        int index;
        int resultCode;
        returnValue = DebugDetector.isDebuggable(context, okValue);
        if (returnValue != okValue) {
            index = 1;
            resultCode = 1;
            publishProgress(index, resultCode);
            return true;
        }
        returnValue = okValue;
        // Same config gate as in DebuggerCheckDelegate: when debugging checks are off, returnValue
        // keeps okValue from the line above and this step passes.
        if (SDKConfigManager.isDebuggingCheck()) {
            returnValue = DebugDetector.isDebuggerConnected(okValue);
        }
        if (returnValue != okValue) {
            index = 3;
            resultCode = 2;
            publishProgress(index, resultCode);
            return true;
        }


        returnValue = DebugDetector.isSignedWithDebugKey(context, okValue);
        if (returnValue != okValue) {
            index = 4;
            resultCode = 3;
            publishProgress(index, resultCode);
            return true;
        }

        returnValue = EmulatorDetector.isRunningInEmulator(context, okValue);
        if (returnValue != okValue) {
            index = 5;
            resultCode = 4;
            publishProgress(index, resultCode);
            return true;
        }

        // This call blocks the AsyncTask thread until the root callback arrives; the main thread
        // is not held.
        boolean returnBoolean = queryDeviceHasRoot(context);
        if (returnBoolean) {
            index = 6;
            resultCode = 5;
            publishProgress(index, resultCode);
            return true;
        }

        returnValue = HookDetector.isApplicationHooked(context, okValue);
        if (returnValue != okValue) {
            index = 7;
            resultCode = 6;
            publishProgress(index, resultCode);
            return true;
        }

        // The second hook check passes okValue twice and reports its own pair, (8, 7), separately
        // from the first.
        returnValue = HookDetector.isApplicationHooked(context, okValue, okValue);
        if (returnValue != okValue) {
            index = 8;
            resultCode = 7;
            publishProgress(index, resultCode);
            return true;
        }
        returnValue = VirtualEnvironmentDetector.isRunningInVirtualEnvironment(context, okValue);
        if (returnValue != okValue) {
            index = 9;
            resultCode = 8;
            publishProgress(index, resultCode);
            return true;
        }

        // Reached only when no check reported a finding, for example when every detector returned
        // 1 and the root query gave false.
        index = 0;
        resultCode = 0;
        publishProgress(index, resultCode);
        return true;
    }

    /**
     * Monitor shared by the waiting background thread and the root callback; each task instance
     * has its own.
     */
    final Object rootMutex = new Object();

    // Blocks until the root detection callback reports its result.
    private boolean queryDeviceHasRoot(final Context context) {
        final boolean[] result = new boolean[1];
        synchronized (rootMutex) {
            // The caller holds rootMutex while it starts the worker, and the callback's notifyAll
            // needs the same monitor, so the callback cannot notify until wait() releases it. A
            // notification therefore cannot be lost even if the callback fires at once, and
            // result[0] is written before the callback takes the monitor, so the woken caller sees
            // it.
            Thread mThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    RootDetector.checkDeviceRooted(context, new RootDetector.Callback() {
                        @Override
                        public void onRootDetectionResultReceived(int okValue, int returnValue) {
                            boolean hasRooted = checkOkValueNotEqualsReturnValue(okValue, returnValue);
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
     * Takes the pair handed over by the detector's callback; any mismatch is treated as rooted,
     * and both values are logged.
     */
    private static boolean checkOkValueNotEqualsReturnValue(int okValue, int returnValue) {
        LogUtils.i(TAG, "okValue is " + okValue + ", returnValue is " + returnValue);
        return okValue != returnValue;
    }
}
