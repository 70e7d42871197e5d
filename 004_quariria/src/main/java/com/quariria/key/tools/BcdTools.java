/*
 * Packs decimal digit strings into fixed-length packed BCD byte arrays, two digits per byte with
 * the first digit in the high nibble, and has a second method that builds a string with one
 * formatted piece per byte.
 */
package com.quariria.key.tools;

import java.util.Arrays;

public class BcdTools {

    /**
     * Non-digit characters are skipped, digits beyond 2*len are dropped, and any shortfall is
     * padded with '0' at the end; for example "12-3" with len 2 gives digits 1230 and bytes 0x12,
     * 0x30.
     */
    public static byte[] str2Bcd(String str, int len) {
        byte[] bytes = new byte[len];
        byte[] value = new byte[len << 1];
        Arrays.fill(value, (byte) '0');
        int j = 0;
        for (int i = 0, l = str.length(); i < l && j < value.length; i++) {
            char c = str.charAt(i);
            if (c < '0' || c > '9') {
                continue;
            }
            value[j] = (byte) c;
            j++;
        }
        for (int i = 0, idx = 0; i < len; i++, idx += 2) {
            bytes[i] = (byte) (((value[idx] - '0') << 4)
                    | (value[idx + 1] - '0'));
        }
        return bytes;
    }

    public static String bcd2String(byte[] bs) {
        String result = "";
        for (int i = 0; i < bs.length; i++) {
            result += String.format("", bs[i]);
        }
        return result;
    }

}
