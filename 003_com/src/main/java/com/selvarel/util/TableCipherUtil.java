/*
 * Static helpers: an in-place reversal of an int array and a word mix built from four S-box
 * lookups in SBoxState.instance.
 */
package com.selvarel.util;

public final class TableCipherUtil {
    public static final Object LOCK = new Object();
    public static int index;
    public static int count;
    public static int offset;

    /**
     * Swaps the two ends with three XORs; the two indices are never equal inside the loop, so no
     * slot is zeroed, and an odd-length array keeps its middle, for example [1,2,3] becomes
     * [3,2,1].
     */
    public static void reverseArray(int[] reorderIndexes) {
        for (int index = 0; index < reorderIndexes.length >> 1; index++) {
            reorderIndexes[index] = reorderIndexes[index] ^ reorderIndexes[reorderIndexes.length - index - 1];
            reorderIndexes[reorderIndexes.length - index - 1] = reorderIndexes[index] ^ reorderIndexes[reorderIndexes.length - index - 1];
            reorderIndexes[index] = reorderIndexes[index] ^ reorderIndexes[reorderIndexes.length - index - 1];
        }
    }

    public static int tableTransform(int charBase) {
        // Combines one S-box lookup per byte of the input word
        SBoxState state = SBoxState.instance;
        // Each of the four tables needs 256 entries; by operator precedence this computes ((s0 +
        // s1) ^ s2) + s3, with int overflow wrapping.
        return (state.sBoxes[0][charBase >>> 24]
                + state.sBoxes[1][charBase >>> 16 & 0xff]
                ^ state.sBoxes[2][charBase >>> 8 & 0xff])
                + state.sBoxes[3][charBase & 0xff];
    }
}
