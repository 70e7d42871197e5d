// Stand-in for a string-decoder state holder of the DexGuard runtime (com.jalvetro.dexguard.runtime),
// a top-level class whose name holds '$': the static fields the decoder uses, and its two helper
// methods without any decoding logic (the round function hands its input back, the key step does nothing).
package com.jalvetro.dexguard.runtime;

public class DebugBlocker$OnAttackListener {
    public static Object valueOf = new Object();
    public static int checkCertificate;
    public static int About;
    public static int values_3;

    public static int checkCertificate(int value) {
        return value;
    }

    public static void About(int[] key) {
    }
}
