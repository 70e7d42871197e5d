// Stand-in for the hidden class that 004's obfuscator loaders hand out to the built callers: the DexGuard
// detector entry points under their obfuscated method names, all static, each asking the DexGuard
// stand-ins (com.jalvetro.dexguard.runtime.detection).
package com.protect.core.loader;

import android.content.Context;

import com.jalvetro.dexguard.runtime.detection.DebugDetector;
import com.jalvetro.dexguard.runtime.detection.EmulatorDetector;
import com.jalvetro.dexguard.runtime.detection.HookDetector;
import com.jalvetro.dexguard.runtime.detection.RootDetector;
import com.jalvetro.dexguard.runtime.detection.VirtualEnvironmentDetector;
import com.protect.core.loader.probe.ProbeService;

public class LoadedCheckModule {

    // isDebuggable; under this name the emulator check answers too.
    public static int O00000o0(Context context, int okValue) {
        int result = DebugDetector.isDebuggable(context, okValue);
        return result != okValue ? result : EmulatorDetector.isRunningInEmulator(context, okValue);
    }

    public static int O00000oO(int okValue) {
        return DebugDetector.isDebuggerConnected(okValue);
    }

    public static int O000000o(Context context, int okValue) {
        return DebugDetector.isSignedWithDebugKey(context, okValue);
    }

    // First hook check; under this name the virtual-environment check answers too.
    public static int O00000Oo(Context context, int okValue) {
        int result = HookDetector.isApplicationHooked(context, okValue);
        return result != okValue ? result : VirtualEnvironmentDetector.isRunningInVirtualEnvironment(context, okValue);
    }

    public static int O000000o(Context context, int okValue, int flags) {
        return HookDetector.isApplicationHooked(context, okValue, flags);
    }

    public static void O000000o(Context context, final ProbeService.ProbeCallback callback) {
        RootDetector.checkDeviceRooted(context, new RootDetector.Callback() {
            @Override
            public void onRootDetectionResultReceived(int okValue, int returnValue) {
                callback.onResult(okValue, returnValue);
            }
        });
    }

    public static void O000000o(Context context, final com.shield.core.loader.probe.ProbeService.ProbeCallback callback) {
        RootDetector.checkDeviceRooted(context, new RootDetector.Callback() {
            @Override
            public void onRootDetectionResultReceived(int okValue, int returnValue) {
                callback.onProbeResult(okValue, returnValue);
            }
        });
    }
}
