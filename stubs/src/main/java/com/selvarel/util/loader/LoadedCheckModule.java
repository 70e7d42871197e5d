// Stand-in for the hidden class that 003's obfuscator loaders hand out (the SDK's runtime-check module
// and the DexGuard detector entry points, under their obfuscated method names). Every method is static,
// so calls on an instance work too. Detector methods ask the DexGuard stand-ins; the runtime check runs
// the SDK's own check, com.quariria.key.security.runtime.DKRuntime.
package com.selvarel.util.loader;

import android.content.Context;

import com.jalvetro.dexguard.runtime.detection.DebugDetector;
import com.jalvetro.dexguard.runtime.detection.EmulatorDetector;
import com.jalvetro.dexguard.runtime.detection.HookDetector;
import com.jalvetro.dexguard.runtime.detection.RootDetector;
import com.jalvetro.dexguard.runtime.detection.VirtualEnvironmentDetector;
import com.quariria.key.security.CheckListener;
import com.quariria.key.security.check.SecurityCheck;
import com.quariria.key.security.check.SecurityChecker;
import com.quariria.key.security.runtime.DKRuntime;
import com.selvarel.util.loader.callback.Callbacks;

public class LoadedCheckModule {

    public LoadedCheckModule() {
    }

    // Runtime check, asynchronous: results go to the listener (with none, DKRuntime throws a failure
    // on the main thread).
    public static void O00000oO(Context context, SecurityCheck.CheckListener listener) {
        new DKRuntime().check(context, toCallback(listener));
    }

    public static void O00000oO(Context context, SecurityChecker.CheckListener listener) {
        new DKRuntime().check(context, toCallback(listener));
    }

    // Runtime check, blocking: 0 when the environment is safe, else the risk code.
    public static int O00000oO(Context context) {
        return new DKRuntime().check(context);
    }

    // isDebuggable; under this name the emulator check answers too.
    public static int O000000o(Context context, int okValue) {
        int result = DebugDetector.isDebuggable(context, okValue);
        return result != okValue ? result : EmulatorDetector.isRunningInEmulator(context, okValue);
    }

    public static int O00000o0(int okValue) {
        return DebugDetector.isDebuggerConnected(okValue);
    }

    public static int O00000o(Context context, int okValue) {
        return DebugDetector.isSignedWithDebugKey(context, okValue);
    }

    public static int O00000oO(Context context, int okValue) {
        return HookDetector.isApplicationHooked(context, okValue);
    }

    public static int O00000Oo(Context context, int okValue, int flags) {
        return HookDetector.isApplicationHooked(context, okValue, flags);
    }

    public static int O00000Oo(Context context, int okValue) {
        return VirtualEnvironmentDetector.isRunningInVirtualEnvironment(context, okValue);
    }

    public static void O00000o0(Context context, final Callbacks.PairCallback callback) {
        RootDetector.checkDeviceRooted(context, new RootDetector.Callback() {
            @Override
            public void onRootDetectionResultReceived(int okValue, int returnValue) {
                callback.accept(okValue, returnValue);
            }
        });
    }

    private static DKRuntime.Callback toCallback(final CheckListener listener) {
        if (listener == null) {
            return null;
        }
        return new DKRuntime.Callback() {
            @Override
            public void onSuccess() {
                listener.onPass();
            }

            @Override
            public void onError(int code, String description) {
                listener.onFail(code);
            }
        };
    }
}
