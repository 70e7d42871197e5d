// Stand-in for DexGuard's virtual-environment detector
// (com.jalvetro.dexguard.runtime.detection.VirtualEnvironmentDetector), a device-security library not
// served here. It checks nothing and answers "clean" (the okValue passed in).
package com.jalvetro.dexguard.runtime.detection;

import android.content.Context;

public class VirtualEnvironmentDetector {

    private VirtualEnvironmentDetector() {
    }

    public static int isRunningInVirtualEnvironment(Context context, int okValue) {
        return okValue;
    }
}
