package com.quariria.key.util;

public class TextUtils {

    /**
     * 判断字符串是否非空
     * @param seq 字符串
     * @return boolean
     */
    public static boolean isNotEmpty(String seq) {
        // Returns true only for a non-null string of length at least one.
        if (!android.text.TextUtils.isEmpty(seq)) {
            return true;
        }
        return false;
    }
}
