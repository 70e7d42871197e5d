/*
 * Declares a single native device check whose int result comes entirely from native code.
 */
package com.jalvetro.dexguard.runtime.detection.prefabs;

public class DeviceCheck {
    public static native int checkdevice();
}
