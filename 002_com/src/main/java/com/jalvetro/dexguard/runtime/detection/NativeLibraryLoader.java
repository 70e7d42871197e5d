package com.jalvetro.dexguard.runtime.detection;

/**
 * This class loads the dgrt native library when it is initialized.
 */
class NativeLibraryLoader {
    private static int counter = 0;
    private static int state = 1;

    static {
        System.loadLibrary("dgrt");
        // Equals counter + 45, so state starts at 45 from 0.
        int i = counter - ~-(-45) - 1;
        state = i % 128;
        if (i % 2 == 0) {
        }
    }
}
