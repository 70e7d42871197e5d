/*
 * Reorders a char array into a new array of equal length, placing each char according to one bit
 * of a 64-bit flag mask.
 */
package com.selvarel.util;

public final class CharShuffler {
    public static final Object LOCK = new Object();

    public static int index;
    public static int count;

    public static char[] permuteChars(long flags, char[] data, int mode) {
        // Characters whose flag bit equals mode fill the first four slots, the rest follow
        char[] shuffledBuffer = new char[data.length];
        int lowIndex = 0;
        int highIndex = 4;
        for (int processedItems = 0; processedItems < data.length; processedItems++) {
            // Bit n of flags decides char n, but the shift uses only the low six bits, so char 64
            // reuses bit 0. Once the high slots run out, every remaining char goes low, so arrays
            // of four or fewer chars keep their order.
            if (((flags >>> processedItems) & 1L) == mode && lowIndex < 4
                    || highIndex >= shuffledBuffer.length) {
                shuffledBuffer[lowIndex] = data[processedItems];
                lowIndex++;
            } else {
                shuffledBuffer[highIndex] = data[processedItems];
                highIndex++;
            }
        }
        return shuffledBuffer;
    }
}
