package com.quariria.ares.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.UUID;

/**
 * 设备唯一标识管理类, 标识生成后保存在 SharedPreferences 中
 */
class DeviceIdStore {

    private static final String KEY_LAST_IDENTIFY = "KEY_LAST_IDENTIFY";

    private static String spFileName = "QUARIRIA_DEVICE_SP_FILE";
    private static String sCachedIdentifier;

    /**
     * Returns the saved install ID, creating and saving a random UUID on first use. After the
     * first read it is cached in memory. Clearing app data loses it and a new ID is made.
     */
    static String getIdentifier(Context context) {
        final String key = KEY_LAST_IDENTIFY;
        if (!TextUtils.isEmpty(sCachedIdentifier)) {
            return sCachedIdentifier;
        }
        sCachedIdentifier = getString2(context, key);
        if (TextUtils.isEmpty(sCachedIdentifier)) {
            sCachedIdentifier = generateUuid();
            // apply() writes asynchronously; the static cache serves reads until the write lands.
            putString2(context, key, sCachedIdentifier);
        }
        return sCachedIdentifier;
    }

    private static void putString2(Context context, String key, String value) {
        SharedPreferences preferences = context.getSharedPreferences(spFileName, Context.MODE_PRIVATE);
        preferences.edit().putString(key, value).apply();
    }

    private static String getString2(Context context, String key) {
        SharedPreferences preferences = context.getSharedPreferences(spFileName, Context.MODE_PRIVATE);
        return preferences.getString(key, "");
    }

    private static String generateUuid() {
        return UUID.randomUUID().toString();
    }
}
