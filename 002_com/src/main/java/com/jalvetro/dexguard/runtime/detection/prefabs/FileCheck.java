/*
 * Declares three native checks, each taking a path name and returning an int computed in native
 * code.
 */
package com.jalvetro.dexguard.runtime.detection.prefabs;

public class FileCheck {
    public static native int pathconf(String pathname);
    public static native int opensyscall(String pathname);
    public static native int opensyscall_asm(String pathname);
}
