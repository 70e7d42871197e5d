/*
 * Classifies the phone's maker from Build.MANUFACTURER using case-insensitive exact matches, so
 * "HUAWEI" matches but "huawei inc" does not. An empty or null value makes every check false.
 */
package com.quariria.key.util;

import android.os.Build;

public class Hardware {

    /**
     * Also true for honor.
     */
    public static boolean isHuaWei() {
        String brand = Build.MANUFACTURER;
        if (android.text.TextUtils.isEmpty(brand)) return false;
        return brand.equalsIgnoreCase("huawei") || brand.equalsIgnoreCase("honor");
    }


    public static boolean isXiaoMi() {
        String brand = Build.MANUFACTURER;
        if (android.text.TextUtils.isEmpty(brand)) return false;
        return brand.equalsIgnoreCase("xiaomi");
    }


    public static boolean isVivo() {
        String brand = Build.MANUFACTURER;
        if (android.text.TextUtils.isEmpty(brand)) return false;
        return brand.equalsIgnoreCase("vivo");
    }

    /**
     * Also true for the realme and oneplus manufacturers.
     */
    public static boolean isOppo() {
        String brand = Build.MANUFACTURER;
        if (android.text.TextUtils.isEmpty(brand)) return false;
        return brand.equalsIgnoreCase("oppo") ||
                brand.equalsIgnoreCase("realme") ||
                brand.equalsIgnoreCase("oneplus");
    }

}
