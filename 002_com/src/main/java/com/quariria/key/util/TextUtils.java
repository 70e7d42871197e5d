/*
 * Negation of android.text.TextUtils.isEmpty, so null and zero-length strings give false.
 */
package com.quariria.key.util;

public class TextUtils {

    public static boolean isNotEmpty(String source) {
        return !android.text.TextUtils.isEmpty(source);
    }
}
