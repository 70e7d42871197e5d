/*
 * Declares a single native stack-scan check with no arguments that returns an int.
 */
package com.jalvetro.dexguard.runtime.detection.prefabs;

public class StackScan {
    public static native int scanStackForMagiskStrings();
}
