// Stand-in for the hidden classes that 001's obfuscator loaders hand out (the SDK's runtime-check module,
// its check task, and the DexGuard detector entry points, under their obfuscated method names). Detector
// methods ask the DexGuard stand-ins; the runtime check runs the SDK's own check,
// com.quariria.key.security.runtime.DKRuntime. As a task it runs that check in the background and reports
// to its callback.
package com.shield.core.runtime;

import android.content.Context;
import android.os.AsyncTask;

import com.jalvetro.dexguard.runtime.detection.DebugDetector;
import com.jalvetro.dexguard.runtime.detection.EmulatorDetector;
import com.jalvetro.dexguard.runtime.detection.HookDetector;
import com.jalvetro.dexguard.runtime.detection.RootDetector;
import com.jalvetro.dexguard.runtime.detection.VirtualEnvironmentDetector;
import com.quariria.key.security.CheckCallback;
import com.quariria.key.security.runtime.DKRuntime;
import com.shield.core.runtime.callback.HookCallbacks;

public class LoadedCheckModule extends AsyncTask<Void, Void, Integer> {

    private Context context;
    private CheckCallback callback;

    public LoadedCheckModule() {
    }

    public LoadedCheckModule(Context context, CheckCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    @Override
    protected Integer doInBackground(Void... voids) {
        return new DKRuntime().check(context);
    }

    @Override
    protected void onPostExecute(Integer code) {
        O00000oO(this, code);
    }

    // Runtime check, asynchronous: results go to the callback (with none, DKRuntime throws a failure
    // on the main thread).
    public static void O00000o(Context context, CheckCallback callback) {
        new DKRuntime().check(context, toCallback(callback));
    }

    // Delivers a check result to the module's callback: 0 passed, else the risk code.
    public static void O00000oO(LoadedCheckModule target, int code) {
        if (target == null || target.callback == null) {
            return;
        }
        if (code == 0) {
            target.callback.onCheckPassed();
        } else {
            target.callback.onCheckFailed(code);
        }
    }

    public static int O00000o0(Context context, int okValue) {
        return DebugDetector.isDebuggable(context, okValue);
    }

    public static int O00000o(int okValue) {
        return DebugDetector.isDebuggerConnected(okValue);
    }

    // isSignedWithDebugKey; under this name the first hook check answers too.
    public static int O00000o(Context context, int okValue) {
        int result = DebugDetector.isSignedWithDebugKey(context, okValue);
        return result != okValue ? result : HookDetector.isApplicationHooked(context, okValue);
    }

    public static int O00000Oo(Context context, int okValue) {
        return EmulatorDetector.isRunningInEmulator(context, okValue);
    }

    public static int O00000o0(Context context, int okValue, int flags) {
        return HookDetector.isApplicationHooked(context, okValue, flags);
    }

    public static int O000000o(Context context, int okValue) {
        return VirtualEnvironmentDetector.isRunningInVirtualEnvironment(context, okValue);
    }

    public static void O00000o(Context context, final HookCallbacks.HookCallback callback) {
        RootDetector.checkDeviceRooted(context, new RootDetector.Callback() {
            @Override
            public void onRootDetectionResultReceived(int okValue, int returnValue) {
                callback.onResult(okValue, returnValue);
            }
        });
    }

    private static DKRuntime.Callback toCallback(final CheckCallback callback) {
        if (callback == null) {
            return null;
        }
        return new DKRuntime.Callback() {
            @Override
            public void onSuccess() {
                callback.onCheckPassed();
            }

            @Override
            public void onError(int code, String description) {
                callback.onCheckFailed(code);
            }
        };
    }
}
