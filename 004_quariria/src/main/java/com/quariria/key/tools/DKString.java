/*
 * Lenient string helpers: number parsers that return 0 on empty or malformed input, fixed-width
 * hex formatting, dotted version comparison, a MAC-address pattern check and a format wrapper that
 * uses the default locale. isBigThan relies on toInt, so a non-numeric version part counts as 0.
 */
package com.quariria.key.tools;

import android.text.TextUtils;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DKString {

    /**
     * Null or empty input gives 0. Malformed or out-of-range input such as "12a" or " 5" prints a
     * stack trace and also gives 0, so 0 cannot tell failure apart from a real zero.
     */
    public static int toInt(String iStr) {
        if (TextUtils.isEmpty(iStr)) {
            return 0;
        }
        int num = 0;
        try {
            num = Integer.valueOf(iStr);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return num;
    }

    public static long toLong(String iStr) {
        if (TextUtils.isEmpty(iStr)) {
            return 0;
        }
        long num = 0;
        try {
            num = Long.valueOf(iStr);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return num;
    }

    /**
     * format is the radix; for example ("ff", 16) gives 255. A bad digit or radix yields 0.
     */
    public static long toLong(String iStr, int format) {
        if (iStr == null || iStr.length() == 0) {
            return 0;
        }
        long num = 0;
        try {
            num = Long.parseLong(iStr, format);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return num;
    }

    public static double toDouble(String iStr) {
        if (TextUtils.isEmpty(iStr)) {
            return 0;
        }
        double num = 0;
        try {
            num = Double.valueOf(iStr);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return num;
    }

    public static float toFloat(String iStr) {
        if (TextUtils.isEmpty(iStr)) {
            return 0;
        }
        float num = 0;
        try {
            num = Float.valueOf(iStr);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return num;
    }

    /**
     * Pads with zeros on the left up to length, but an over-long value keeps its leading hex
     * digits: (0xAB, 4) gives "00ab" and (0x12345, 3) gives "123". A negative number gives its
     * 16-digit two's-complement form.
     */
    public static String longToHexString(long iInt, int length) {
        if (length <= 0) {
            return "";
        }
        StringBuilder format = new StringBuilder();
        for (int i = 0; i < length; i++) {
            format = format.append("0");
        }
        String strNum = Long.toHexString(iInt);
        if (strNum.length() > length) {
            return strNum.substring(0, length);
        }
        return format.replace(length - strNum.length(), length, strNum).toString();
    }

    /**
     * A null or empty c1 returns false even when c2 is also empty.
     */
    public static boolean equal(String c1, String c2) {
        if (TextUtils.isEmpty(c1)) {
            return false;
        }
        return c1.equals(c2);
    }

    /**
     * Compares the first differing number among up to three dot-separated parts; if all of them
     * match, the version with more parts is bigger. For example "1.2.10" beats "1.2.9", "1.2.0"
     * beats "1.2", but "1.2" does not beat "1.2.0".
     */
    public static boolean isBigThan(String thisString, String otherString) {

        if (TextUtils.isEmpty(thisString) || TextUtils.isEmpty(otherString)) {
            return false;
        }
        String[] thisVers = thisString.split("[.]");
        String[] otherVers = otherString.split("[.]");
        boolean canElse = false;
        boolean temp = false;
        int thisLen, otherLen, maxLen;
        thisLen = thisVers.length;
        otherLen = otherVers.length;
        maxLen = Math.min(thisLen, otherLen);
        // An input made only of dots splits into an empty array and returns false.
        if (maxLen <= 0) {
            return false;
        }

        maxLen = maxLen > 3 ? 3 : maxLen;

        for (int i = 0; i < maxLen; i++) {
            String tStr = thisVers[i];
            String oStr = otherVers[i];

            // Empty parts, as in "1..2", are treated as 0.
            if (TextUtils.isEmpty(tStr)) {
                tStr = "0";
            }

            if (TextUtils.isEmpty(oStr)) {
                oStr = "0";
            }

            int tNum = toInt(tStr);
            int oNum = toInt(oStr);
            if (tNum != oNum) {
                temp = tNum > oNum;
                canElse = true;
                break;
            }
        }

        if (!canElse) {
            temp = thisLen > otherLen;
        }

        return temp;
    }

    /**
     * Returns the input unchanged, null included.
     */
    public static String captchaString(String origin) {
        return origin;
    }

    /**
     * Null or empty input returns false. find() accepts a match anywhere in the string, not only
     * one covering the whole string.
     */
    public static boolean isMacAddress(String address) {
        if (TextUtils.isEmpty(address)) {
            return false;
        }

        Pattern pattern = Pattern.compile("");
        Matcher matcher = pattern.matcher(address);
        return matcher.find();
    }

    /**
     * use method as: String f = format("%s*%s", a, b);
     */
    public static String format(String format, Object... texts) {
        // Formats with the device's default locale, so digits and decimal separators follow the
        // device settings.
        return String.format(Locale.getDefault(), format, texts);
    }
}
