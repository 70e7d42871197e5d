/*
 * Identifies the device maker from Build.MANUFACTURER. Each method compares it case-insensitively
 * with one to three fixed strings and returns false when it is null or empty.
 */
package com.quariria.key.util;

import android.os.Build;
import android.text.TextUtils;

public class Hardware {
    public static boolean isHuaWei() {
        String manufacturer = Build.MANUFACTURER;
        // TextUtils.isEmpty covers both null and "", so the equalsIgnoreCase calls below never run
        // on null.
        if (TextUtils.isEmpty(manufacturer)) {
            return false;
        }
        // Two maker strings count as one group here, and the last method accepts three; any
        // capitalisation of a listed string matches.
        if (manufacturer.equalsIgnoreCase("huawei") || manufacturer.equalsIgnoreCase("honor")) {
            return true;
        }
        return false;
    }

    public static boolean isXiaoMi() {
        String manufacturer = Build.MANUFACTURER;
        if (TextUtils.isEmpty(manufacturer)) {
            return false;
        }
        if (manufacturer.equalsIgnoreCase("xiaomi")) {
            return true;
        }
        return false;
    }

    public static boolean isVivo() {
        String manufacturer = Build.MANUFACTURER;
        if (TextUtils.isEmpty(manufacturer)) {
            return false;
        }
        if (manufacturer.equalsIgnoreCase("vivo")) {
            return true;
        }
        return false;
    }

    public static boolean isOppo() {
        String manufacturer = Build.MANUFACTURER;
        if (TextUtils.isEmpty(manufacturer)) {
            return false;
        }
        if (manufacturer.equalsIgnoreCase("oppo") || manufacturer.equalsIgnoreCase("realme") || manufacturer.equalsIgnoreCase("oneplus")) {
            return true;
        }
        return false;
    }
}
