/*
 * Provides two device identifiers that stay stable across restarts. Each one is looked up first in
 * a static field, then in a private SharedPreferences file, and is created only when both are
 * empty. getDeviceId builds its value from Build field lengths plus the hardware serial, while
 * getTeeUUID uses a random UUID. Both getters are synchronized on the class, so the
 * check-load-create-save sequence never runs twice at once.
 */
package com.quariria.key.util;

import android.content.Context;
import android.os.Build;

import java.util.UUID;

public class QuaririaDeviceUtils {

    /**
     * SP 文件名
     */
    private static final String DEVICE_SP_FILE_NAME = "QUARIRIA_TA_SP_FILE";

    /**
     * 最后一次使用的UUID
     */
    private static final String KEY_LAST_UUID = "RYbLDshhE63H";

    /**
     * 最后一次使用的serialId
     */
    private static final String KEY_LAST_SERIAL_ID = "6N1xB4qWYcDG";

    /**
     * Process-wide caches that stay empty until the matching getter first runs; after that the
     * getter returns them without reading SharedPreferences.
     */
    private static String DEVICE_UUID;
    private static String DEVICE_SERIAL_ID;

    /**
     * 获取标识移动端唯一的ID，优先使用内存缓存，其次使用SP中保存的ID，
     * 都没有时根据设备信息生成，并保存到SP中
     *
     * @return 设备ID
     */
    public synchronized static String getDeviceId(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("context must be nonnull");
        }
        if (!android.text.TextUtils.isEmpty(DEVICE_SERIAL_ID)) {
            return DEVICE_SERIAL_ID;
        }
        // A value saved by an earlier process takes priority over a freshly built one, so the ID
        // stays the same even when it was built from random data.
        DEVICE_SERIAL_ID = getSavedID(context, KEY_LAST_SERIAL_ID);
        if (android.text.TextUtils.isEmpty(DEVICE_SERIAL_ID)) {
            DEVICE_SERIAL_ID = getSerialID();
        }
        // This also runs when the value was just read from SP, rewriting the same string; apply()
        // writes to disk asynchronously.
        saveID(context, KEY_LAST_SERIAL_ID, DEVICE_SERIAL_ID);
        return DEVICE_SERIAL_ID;
    }


    public synchronized static String getTeeUUID(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("context must be nonnull");
        }
        if (!android.text.TextUtils.isEmpty(DEVICE_UUID)) {
            return DEVICE_UUID;
        }
        DEVICE_UUID = getSavedID(context, KEY_LAST_UUID);
        if (android.text.TextUtils.isEmpty(DEVICE_UUID)) {
            //采用默认的获取终端标识方式
            DEVICE_UUID = generateUUID();
        }
        saveID(context, KEY_LAST_UUID, DEVICE_UUID);
        return DEVICE_UUID;
    }

    private static void saveID(Context context, String key, String id) {
        context.getSharedPreferences(DEVICE_SP_FILE_NAME, Context.MODE_PRIVATE)
                .edit()
                .putString(key, id).apply();
    }

    private static String getSavedID(Context context, String key) {
        return context.getSharedPreferences(DEVICE_SP_FILE_NAME, Context.MODE_PRIVATE)
                .getString(key, "");
    }

    /**
     * 根据设备Build信息和序列号生成设备ID
     *
     * @return UUID格式的设备ID
     */
    private static String getSerialID() {
        StringBuilder sb = new StringBuilder();
        sb.append("35");

        // Each Build field adds only its length modulo 10 as one digit; for example, a
        // 12-character MODEL adds 2.
        sb.append(Build.BOARD.length() % 10);
        sb.append(Build.BRAND.length() % 10);
        sb.append(Build.SUPPORTED_ABIS.length % 10);
        sb.append(Build.DEVICE.length() % 10);
        sb.append(Build.DISPLAY.length() % 10);
        sb.append(Build.HOST.length() % 10);
        sb.append(Build.ID.length() % 10);
        sb.append(Build.MANUFACTURER.length() % 10);
        sb.append(Build.MODEL.length() % 10);
        sb.append(Build.PRODUCT.length() % 10);
        sb.append(Build.TAGS.length() % 10);
        sb.append(Build.TYPE.length() % 10);
        sb.append(Build.USER.length() % 10); // 13 digits

        String serial;
        try {
            // get serial
            Object object = Build.class.getField("SERIAL").get(null);
            if (object == null) {
                serial = generateUUID();
            } else {
                serial = object.toString();
            }
        } catch (Exception e) {
            serial = generateUUID();
            e.printStackTrace();
        }
        // Each int hashCode is sign-extended to a long, so a negative hash sets the upper 32 bits
        // of that half to ones.
        UUID uid = new UUID(sb.toString().hashCode(), serial.hashCode());

        return uid.toString();
    }

    private static String generateUUID() {
        return UUID.randomUUID().toString();
    }

}
