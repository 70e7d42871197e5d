/*
 * Treats strings of '0' and '1' characters as bit sequences indexed from the left: it reads single
 * bits, replaces one position, and converts a string to an index-to-boolean map or to packed
 * bytes. bitStringToBytes cuts the string into 8-character chunks and passes each one to
 * bitStringToByte. There, character p sets bit p, least significant first, so the leftmost
 * character of each chunk becomes the lowest bit of its byte.
 */
package com.quariria.key.tools;

import androidx.annotation.NonNull;

import java.util.HashMap;
import java.util.Map;

public class BitTools {

    /**
     * An out-of-range index returns false instead of throwing, and any character other than '1'
     * also counts as false.
     */
    public static boolean isTrue(@NonNull String bitsString, int index) {
        if (index < 0 || index >= bitsString.length()) {
            return false;
        }
        return bitsString.charAt(index) == '1';
    }

    /**
     * An out-of-range index leaves the string unchanged. bit may hold several characters, and then
     * one character is replaced by all of them.
     */
    public static String replaceAt(@NonNull String bitsString, int index, @NonNull String bit) {
        if (index >= 0 && index < bitsString.length()) {
            String s = bitsString.substring(0, index) + bit + bitsString.substring(index + 1);
            return s;
        }
        return bitsString;
    }

    /**
     * When index is past the end, zeros are appended up to and including index so the replacement
     * lands exactly there; for example "10", index 4, "1" is padded to "10000" and becomes
     * "10001".
     */
    public static String replaceAtAndFill(@NonNull String source, int index, @NonNull String replacement) {
        if (index < 0) {
            return source;
        }
        if (index >= source.length()) {
            StringBuilder builder = new StringBuilder(source);
            for (int i = 0, l = index - source.length() + 1; i < l; i++) {
                builder.append("0");
            }
            source = builder.toString();
        }
        return source.substring(0, index) + replacement + source.substring(index + 1);
    }

    /**
     * Null or empty input gives an empty map; otherwise the keys run from 0 to length-1.
     */
    public static Map<Integer, Boolean> bitStringToMap(String bitsString) {
        Map<Integer, Boolean> bitsMap = new HashMap<>();

        if (bitsString != null && bitsString.length() != 0) {

            for (int i = 0, l = bitsString.length(); i < l; i++) {
                bitsMap.put(i, bitsString.charAt(i) == '1');
            }
        }
        return bitsMap;
    }

    public static byte[] bitStringToBytes(String bitsString) {
        byte[] bytes = new byte[0];

        if (bitsString != null && bitsString.length() != 0) {

            // Ceiling division, so a partial last chunk still gets a byte; for example 10
            // characters give 2 bytes.
            final int dLength = (bitsString.length() / 8) + (bitsString.length() % 8 == 0 ? 0 : 1);
            bytes = new byte[dLength];

            int start, end;
            for (int i = 0; i < dLength; i++) {
                start = i << 3;
                end = (i + 1) << 3;
                // Clamps the last chunk, which may be shorter than 8 characters; bitStringToByte
                // leaves its missing high bits at 0.
                if (end >= bitsString.length()) {
                    end = bitsString.length();
                }
                byte item = bitStringToByte(bitsString.substring(start, end));
                bytes[i] = item;
            }
        }
        return bytes;
    }

    /**
     * Characters past the eighth are ignored; for example "101" sets bits 0 and 2 to give 5.
     * Position 7 adds 128, which the byte cast turns into the sign bit.
     */
    public static byte bitStringToByte(@NonNull String bitsString) {
        byte value = 0;
        for (int p = 0; p < 8; p++) {
            if (p >= bitsString.length()) {
                continue;
            }
            if (bitsString.charAt(p) == '1') {
                value |= (byte) Math.pow(2, p);
            }
        }
        return value;
    }

}
