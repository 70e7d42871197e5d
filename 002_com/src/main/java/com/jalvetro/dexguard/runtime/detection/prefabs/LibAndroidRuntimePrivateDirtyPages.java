/*
 * Declares one static synchronized native check, so concurrent callers run it one at a time.
 */
package com.jalvetro.dexguard.runtime.detection.prefabs;

public class LibAndroidRuntimePrivateDirtyPages {
    public synchronized static native int check();
}
