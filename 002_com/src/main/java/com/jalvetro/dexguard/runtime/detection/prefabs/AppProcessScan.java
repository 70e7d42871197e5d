/*
 * Exposes one native check returning an int; being static synchronized, concurrent callers run it
 * one at a time.
 */
package com.jalvetro.dexguard.runtime.detection.prefabs;

public class AppProcessScan {

    public synchronized static native int check();
}
