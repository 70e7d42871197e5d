/*
 * Static helpers that share no state: a null-or-empty check, an MD5 hex digest of a string and a
 * parser from colon-separated date-time text to epoch milliseconds.
 */
package com.quariria.key.tools;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class StringUtils {

    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    /**
     * Returns 32 lowercase hex characters, or "" for null input or when no MD5 provider exists.
     */
    public static String getMD5(String src) {
        if (src == null) {
            return "";
        }
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            // getBytes uses the platform default charset, so non-ASCII input is hashed in that
            // encoding.
            byte[] input = digest.digest(src.getBytes());
            StringBuilder str = new StringBuilder();
            for (byte anInput : input) {
                // Masking with 0xff turns a negative byte such as -1 into 255, so toHexString
                // gives "ff" and not "ffffffff".
                int b = 0xff & anInput;
                // Values 0 to 15 give a single hex digit, so a leading zero keeps every byte at
                // two characters: 10 becomes "0a".
                if (b <= 0xf) {
                    str.append("0");
                }
                str.append(Integer.toHexString(b));
            }
            return str.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Parses "yyyy:MM:dd HH:mm:ss" into milliseconds; returns 0 when the text does not parse.
     */
    public static long dateToStamp(String time) {
        // The text is read in the default time zone, so the same string can give different
        // millisecond values on devices in different zones.
        SimpleDateFormat format = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss", Locale.CHINA);
        try {
            Date date = format.parse(time);
            return date.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return 0;
    }
}
