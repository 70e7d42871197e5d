// Stand-in for DexGuard's hook detector (com.jalvetro.dexguard.runtime.detection.HookDetector), a
// device-security library not served here. It checks nothing and answers "clean" (the okValue passed in).
package com.jalvetro.dexguard.runtime.detection;

import android.content.Context;

public class HookDetector {

    private HookDetector() {
    }

    public static int isApplicationHooked(Context context, int okValue) {
        return okValue;
    }

    public static int isApplicationHooked(Context context, int okValue, int flags) {
        return okValue;
    }
}
