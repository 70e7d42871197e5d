/*
 * Declares one native check that takes an app path and returns an int.
 */
package com.jalvetro.dexguard.runtime.detection.prefabs;

public class ReadOnlyPathCheck {
    public static native int checkReadOnlyPathNative(String aAppPath);
}
