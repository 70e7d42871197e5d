// Stand-in for DexGuard's emulator detector (com.jalvetro.dexguard.runtime.detection.EmulatorDetector),
// a device-security library not served here. It checks nothing and answers "clean" (the okValue passed in).
package com.jalvetro.dexguard.runtime.detection;

import android.content.Context;

public class EmulatorDetector {

    private EmulatorDetector() {
    }

    public static int isRunningInEmulator(Context context, int okValue) {
        return okValue;
    }
}
