/*
 * Declares a single native check with no arguments that returns an int.
 */
package com.jalvetro.dexguard.runtime.detection.prefabs;

public class MagiskPretendZygoteCheck {
    public static native int checkmagisk();
}
