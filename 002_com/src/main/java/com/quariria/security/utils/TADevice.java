/*
 * Provides two persistent identifiers: a device ID derived from build properties and the serial
 * number, and a random UUID. Both getters follow one path: return the static cache, else read the
 * private preferences file, else compute a value, then write it back so later process starts reuse
 * the same string. The getters are synchronized on the class, so concurrent first calls share one
 * result.
 */
package com.quariria.security.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;

import java.util.UUID;

public class TADevice {
    private static final String DEVICE_SP_FILE_NAME = "QUARIRIA_TA_SP_FILE";

    private static final String KEY_LAST_UUID = "RYbLDshhE63H";
    /**
     * Process-wide cache for getTeeUUID; it stays null until the first call.
     */
    private static String DEVICE_UUID;

    private static final String KEY_LAST_SERIAL_ID = "6N1xB4qWYcDG";
    private static String DEVICE_SERIAL_ID;

    /**
     * Resolves the ID in three tiers. An empty stored string counts as absent because getSavedID
     * returns "" for a missing key. On every cache miss the value is saved, even when it was just
     * read from preferences.
     */
    public synchronized static String getDeviceId(final Context context) {
        if (null == context) {
            throw new IllegalArgumentException("context must be nonnull");
        }
        if (!TextUtils.isEmpty(DEVICE_SERIAL_ID)) {
            return DEVICE_SERIAL_ID;
        }
        DEVICE_SERIAL_ID = getSavedID(context, KEY_LAST_SERIAL_ID);
        if (TextUtils.isEmpty(DEVICE_SERIAL_ID)) {
            DEVICE_SERIAL_ID = getSerialID();
        }
        saveID(context, KEY_LAST_SERIAL_ID, DEVICE_SERIAL_ID);
        return DEVICE_SERIAL_ID;
    }

    public synchronized static String getTeeUUID(final Context context) {
        if (null == context) {
            throw new IllegalArgumentException("context must be nonnull");
        }
        if (!TextUtils.isEmpty(DEVICE_UUID)) {
            return DEVICE_UUID;
        }
        DEVICE_UUID = getSavedID(context, KEY_LAST_UUID);
        if (TextUtils.isEmpty(DEVICE_UUID)) {
            // A random UUID is made only when nothing was stored, so clearing app data yields a
            // new one.
            DEVICE_UUID = generateUUID();
        }
        saveID(context, KEY_LAST_UUID, DEVICE_UUID);
        return DEVICE_UUID;
    }

    private static void saveID(final Context context, String key, String value) {
        SharedPreferences sharedPreferences =
                context.getSharedPreferences(DEVICE_SP_FILE_NAME, Context.MODE_PRIVATE);
        sharedPreferences.edit().putString(key, value).apply();
    }

    private static String getSavedID(final Context context, String key) {
        SharedPreferences sharedPreferences =
                context.getSharedPreferences(DEVICE_SP_FILE_NAME, Context.MODE_PRIVATE);
        // The empty default lets callers treat a missing key like a blank value.
        return sharedPreferences.getString(key, "");
    }

    private static String getSerialID() {
        // Each term is one digit, a length mod 10. For example, a BOARD of length 13 contributes
        // 3, so the string is always "35" followed by 13 digits.
        @SuppressWarnings("deprecation") final String m_szDevIDShort =
                "35" + Build.BOARD.length() % 10 + Build.BRAND.length() % 10
                        + Build.SUPPORTED_ABIS.length % 10 + Build.DEVICE.length() % 10
                        + Build.DISPLAY.length() % 10 + Build.HOST.length() % 10
                        + Build.ID.length() % 10 + Build.MANUFACTURER.length() % 10
                        + Build.MODEL.length() % 10 + Build.PRODUCT.length() % 10
                        + Build.TAGS.length() % 10 + Build.TYPE.length() % 10
                        + Build.USER.length() % 10; //13 数字
        String serial;
        try {
            // SERIAL is read by reflection as a static field. Any failure, such as the field being
            // absent, falls back to a random UUID. That result is not reproducible, but the caller
            // persists it.
            final Object serialObj = Build.class.getField("SERIAL").get(null);
            if (null == serialObj) {
                serial = generateUUID();
            } else {
                serial = serialObj.toString();
            }
        } catch (Exception exception) {
            // 随便一个初始化
            serial = generateUUID();
            exception.printStackTrace();
        }
        // Both String hash codes are sign-extended into the UUID's 64-bit high and low halves, so
        // equal inputs always give the same UUID.
        return new UUID(m_szDevIDShort.hashCode(), serial.hashCode()).toString();
    }

    private static String generateUUID() {
        return UUID.randomUUID().toString();
    }
}
