/*
 * Provides two string IDs, a device serial ID and a TEE UUID. Each is cached in a static field and
 * persisted under its own key in one private SharedPreferences file. Lookup goes memory, then
 * preferences, then generation. Both public methods are synchronized on the class, so concurrent
 * first calls yield a single value.
 */
package com.quariria.key.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import java.util.UUID;

public class QuaririaDeviceUtils {

    /**
     * 保存的文件名
     */
    private static final String DEVICE_SP_FILE_NAME = "QUARIRIA_TA_SP_FILE";

    /**
     * TEE Key
     */
    private static final String KEY_LAST_UUID = "RYbLDshhE63H";

    /**
     * Device key
     */
    private static final String KEY_LAST_SERIAL_ID = "6N1xB4qWYcDG";

    /**
     * Process-wide cache for getTeeUUID; it stays empty until the first call fills it.
     */
    private static String DEVICE_UUID;

    private static String DEVICE_SERIAL_ID;

    /**
     * 获取 设备id
     *
     * @param context
     * @return
     */
    synchronized public static String getDeviceId(Context context) {
        if (null == context) {
            throw new IllegalArgumentException("context must be nonnull");
        }
        if (!android.text.TextUtils.isEmpty(DEVICE_SERIAL_ID)) {
            return DEVICE_SERIAL_ID;
        }
        // getSavedID returns "" when the key is absent, which sends the call on to generation.
        DEVICE_SERIAL_ID = getSavedID(context, KEY_LAST_SERIAL_ID);
        if (android.text.TextUtils.isEmpty(DEVICE_SERIAL_ID)) {
            DEVICE_SERIAL_ID = getSerialID();
        }
        // This saves even a value just read from preferences, rewriting the same string; apply()
        // writes asynchronously.
        saveID(context, KEY_LAST_SERIAL_ID, DEVICE_SERIAL_ID);
        return DEVICE_SERIAL_ID;
    }

    /**
     * 获取TEE的 UUID
     *
     * @param context
     * @return
     */
    synchronized public static String getTeeUUID(Context context) {
        if (null == context) {
            throw new IllegalArgumentException("context must be nonnull");
        }
        if (!android.text.TextUtils.isEmpty(DEVICE_UUID)) {
            return DEVICE_UUID;
        }
        DEVICE_UUID = getSavedID(context, KEY_LAST_UUID);
        if (android.text.TextUtils.isEmpty(DEVICE_UUID)) {
            DEVICE_UUID = generateUUID();
        }
        saveID(context, KEY_LAST_UUID, DEVICE_UUID);
        return DEVICE_UUID;
    }

    /**
     * 保存设备id
     *
     * @param context
     * @param key
     * @param id
     */
    private static void saveID(Context context, String key, String id) {
        SharedPreferences sp = context.getSharedPreferences(
                DEVICE_SP_FILE_NAME, Context.MODE_PRIVATE);
        sp.edit().putString(key, id).apply();
    }

    /**
     * 获取保存的设备id
     *
     * @param context
     * @return
     */
    private static String getSavedID(Context context, String key) {
        SharedPreferences sp = context.getSharedPreferences(
                DEVICE_SP_FILE_NAME, Context.MODE_PRIVATE);
        return sp.getString(key, "");
    }


    private static String getSerialID() {
        // Each term is a field length modulo 10, so it contributes a single digit; fields of
        // length 5 and 15 give the same digit.
        String m_szDevIDShort = "35" +
                (Build.BOARD.length() % 10) + (Build.BRAND.length() % 10) +
                (Build.SUPPORTED_ABIS.length % 10) +
                (Build.DEVICE.length() % 10) + (Build.DISPLAY.length() % 10) +
                (Build.HOST.length() % 10) + (Build.ID.length() % 10) +
                (Build.MANUFACTURER.length() % 10) + (Build.MODEL.length() % 10) +
                (Build.PRODUCT.length() % 10) + (Build.TAGS.length() % 10) +
                (Build.TYPE.length() % 10) + (Build.USER.length() % 10); //13 位

        String serial;
        try {
            // Build.SERIAL is read by reflection. A null value or any exception, including a
            // missing field, falls back to a random UUID string, so the ID is then random rather
            // than derived from the build.
            Object serialObj = android.os.Build.class.getField("SERIAL").get(null);
            serial = serialObj == null
                    ? generateUUID() : serialObj.toString();
        } catch (Exception exception) {
            serial = generateUUID();
            exception.printStackTrace();
        }
        // Each int hash is sign-extended into one long half of the UUID. Hashes 1 and 2 give
        // 00000000-0000-0001-0000-000000000002, and a negative hash fills the upper 32 bits of its
        // half with 1 bits.
        UUID uuid = new UUID(m_szDevIDShort.hashCode(), serial.hashCode());
        return uuid.toString();
    }


    /**
     * 生成UUID
     *
     * @return
     */
    private static String generateUUID() {
        return UUID.randomUUID().toString();
    }

}
