package com.jalvetro.dexguard.runtime.detection.prefabs;

/**
 * Helper class for SELinux label checking.
 */
public class SELinuxLabels {
    // Detection flavours, combinable as a bitmask
    public static final int DETECTION_FLAVOUR_EMULATOR = 1 << 0;
    public static final int DETECTION_FLAVOUR_ROOT = 1 << 1;
    public static final int DETECTION_FLAVOUR_FRIDA = 1 << 2;
    public static final int DETECTION_FLAVOUR_DEBUGGER = 1 << 3;
    public static final int DETECTION_FLAVOUR_ADB = 1 << 4;
    public static final int DETECTION_FLAVOUR_ALL = 255;

    /**
     * Checks the SELinux labels of the entries inside /proc/self/fd, in native code.
     *
     * @param ruleFlavours which detection flavours to check (bitmask of DETECTION_FLAVOUR_*)
     */
    public static native int checkSELinuxLabelsInsideProcSelfFd(int ruleFlavours);
}
