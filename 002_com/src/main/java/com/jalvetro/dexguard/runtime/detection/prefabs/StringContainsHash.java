/*
 * Runs a rolling hash over a string's chars and returns one plus the index of the first entry in h
 * that the hash equals after any char. It returns 0 if there is no match or str is null. A native
 * counterpart is declared alongside.
 */
package com.jalvetro.dexguard.runtime.detection.prefabs;

public class StringContainsHash {
    public static int stringContainsHash(String str, int seed, long k, long[] h) {
        if (str == null)
            return 0;

        long hashcode = 0;
        for (int j = 0; j < str.length(); j++) {
            // Each char shifts the hash left by seed bits and k masks it, so older chars drop out;
            // for example, seed 8, k 0xFFFF and "ab" give 0x61 and then 0x6162.
            hashcode = ((hashcode << seed) ^ str.charAt(j)) & k;
            // After each char, h is checked from the start, so duplicate values report the lowest
            // index and an empty h always gives 0.
            for (int i = 0; i < h.length; i++) {
                // Position of the match plus one
                if (hashcode == h[i])
                    return i + 1;
            }
        }
        return 0;
    }

    /**
     * @see #stringContainsHash(String, int, long, long[]).
     */
    public static native int stringcontainshash(String s, int seed, long k, long[] h);
}
