/*
 * Hashes a string with MD5 and returns uppercase hex, or an empty string for null or empty input
 * or when the algorithm is unavailable.
 */
package com.quariria.ares.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Utils {

    public static String md5(String src) {
        if (src == null || src.isEmpty()) {
            return "";
        }
        byte[] input = null;
        MessageDigest digest = null;
        try {
            digest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        if (digest != null) {
            digest.update(src.getBytes());
            input = digest.digest();
            String str = "";
            int b;
            for (byte anInput : input) {
                b = (int) 0xff & anInput;
                // Pads bytes below 0x10 so each byte yields two characters: 0x0a gives "0A", for
                // 32 characters in all.
                if (b <= 0xf) {
                    str += "0";
                }
                str += Integer.toHexString(b);
            }
            return str.toUpperCase();
        } else {
            return "";
        }
    }
}
