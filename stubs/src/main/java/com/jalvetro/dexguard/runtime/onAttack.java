// Stand-in for a string-decoder state holder of the DexGuard runtime (com.jalvetro.dexguard.runtime):
// the static fields the decoder in detection/prefabs/Props uses, and its preparing step without any
// decoding logic (it hands the data back unchanged).
package com.jalvetro.dexguard.runtime;

public class onAttack {
    public static Object values = new Object();
    public static int checkCertificate;
    public static int valueOf;

    public static char[] values(long key, char[] data, int seed) {
        return data;
    }
}
