// Stand-in for the hidden class that 003's obfuscator loader hands out to the built callers: the DexGuard
// detector entry points under their obfuscated method names, all static, each asking the DexGuard
// stand-ins (com.jalvetro.dexguard.runtime.detection).
package com.selvarel.util.loader;

import android.content.Context;

import com.jalvetro.dexguard.runtime.detection.DebugDetector;
import com.jalvetro.dexguard.runtime.detection.EmulatorDetector;
import com.jalvetro.dexguard.runtime.detection.HookDetector;
import com.jalvetro.dexguard.runtime.detection.RootDetector;
import com.jalvetro.dexguard.runtime.detection.VirtualEnvironmentDetector;
import com.selvarel.util.loader.callback.Callbacks;

public class LoadedCheckModule {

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
}
