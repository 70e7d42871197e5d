/*
 * Small string helpers: a dotted version comparison, random lowercase alphanumeric strings, a
 * blank check and a non-http URL check.
 */
package com.quariria.ares.util;

import android.text.TextUtils;

import java.util.Random;

public class StringUtils2 {

    /**
     * 比较两个版本大小   即 oldVersionStr 是否大于 newVersionStr
     * <p>
     * 使用"."分割
     *
     * @param oldVersionStr 比较的版本号1
     * @param newVersionStr 比较的版本号2
     * @return oldVersionStr 大于 newVersionStr 时为true
     */
    public static boolean isVersionNewer(String oldVersionStr, String newVersionStr) {
        boolean result = false;
        if (TextUtils.isEmpty(oldVersionStr) || TextUtils.isEmpty(newVersionStr)) {
            return result;
        }
        // split drops trailing empty parts, so "1.2." has two parts and "." has none; with none,
        // test is 0 and the result is false.
        String[] version2 = newVersionStr.split("[.]");
        String[] version1 = oldVersionStr.split("[.]");
        int length1 = version1.length;
        int length2 = version2.length;
        int test = Math.min(length1, length2);
        if (test < 1) {
            return result;
        }
        boolean diff = false;
        for (int i = 0; i < test; i++) {
            String code1 = version1[i];
            String code2 = version2[i];
            // Empty middle parts count as 0, so "1..2" reads as 1.0.2. A non-numeric part makes
            // parseInt throw NumberFormatException.
            if (TextUtils.isEmpty(code1)) {
                code1 = "0";
            }
            if (TextUtils.isEmpty(code2)) {
                code2 = "0";
            }
            int int1 = Integer.parseInt(code1);
            int int2 = Integer.parseInt(code2);
            if (int1 == int2) {
            } else if (int1 > int2) {
                result = true;
                diff = true;
                break;
            } else {
                result = false;
                diff = true;
                break;
            }
        }
        // When all shared parts are equal, the longer string wins: "1.2.0" is newer than "1.2",
        // but not the reverse. "1.2.10" already beats "1.2.9" at the third part, inside the loop.
        if (!diff) {
            if (length1 > length2) {
                result = true;
            } else {
                result = false;
            }
        }
        return result;
    }

    /**
     * 产生指定长度的随机字符串
     */
    public static String randomString(int length) {
        // Draws uniformly from 26 letters and 10 digits; a length of 0 or less returns an empty
        // string.
        char[] SEQ = "abcdefghijklmnopqrstuvwxyz0123456789".toCharArray();
        Random rand = new Random();
        StringBuilder buffer = new StringBuilder();
        for (int i = 0; i < length; i++) {
            buffer.append(SEQ[rand.nextInt(SEQ.length)]);
        }
        return buffer.toString();
    }

    public static boolean isBlank(String str) {
        return str == null || str.trim().length() <= 0;
    }

    /**
     * url 非空且不以 http 开头
     */
    public static boolean isNonHttpUrl(String url) {
        return !TextUtils.isEmpty(url) && !url.startsWith("http");
    }

}
