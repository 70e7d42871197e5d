// Stand-in for DexGuard's debug detector (com.jalvetro.dexguard.runtime.detection.DebugDetector), a
// device-security library not served here. Contract: returning the okValue passed in means "clean".
// Only the attached-debugger check is real (android.os.Debug); the others always answer "clean".
package com.jalvetro.dexguard.runtime.detection;

import android.content.Context;
import android.os.Debug;

public class DebugDetector {

    private DebugDetector() {
    }

    public static int isDebuggable(Context context, int okValue) {
        return okValue;
    }

    public static int isDebuggerConnected(int okValue) {
        return Debug.isDebuggerConnected() ? ~okValue : okValue;
    }

    public static int isSignedWithDebugKey(Context context, int okValue) {
        return okValue;
    }
}
