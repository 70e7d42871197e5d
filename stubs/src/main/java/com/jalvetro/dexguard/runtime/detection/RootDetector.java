// Stand-in for DexGuard's root detector (com.jalvetro.dexguard.runtime.detection.RootDetector), a
// device-security library not served here. It checks nothing and calls back at once with equal
// values, which means "not rooted".
package com.jalvetro.dexguard.runtime.detection;

import android.content.Context;

import java.util.Random;

public class RootDetector {

    public interface Callback {
        void onRootDetectionResultReceived(int okValue, int returnValue);
    }

    private static final Random RANDOM = new Random();

    private RootDetector() {
    }

    public static void checkDeviceRooted(Context context, Callback callback) {
        int okValue = RANDOM.nextInt();
        callback.onRootDetectionResultReceived(okValue, okValue);
    }
}
