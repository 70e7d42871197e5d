/*
 * Picks a writable directory for app files. It prefers the app-specific external "i-se" folder and
 * falls back to the external cache, then to the internal cache. Only getTAFileDir is public; the
 * private helpers implement the fallback chain.
 */
package com.quariria.security.utils;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import java.io.File;

public class TAFile {

    private static final String TA_FILE_DIR = "i-se";

    public static String getTAFileDir(Context context) {
        // getExternalFilesDir returns null when shared storage is unavailable, so that case goes
        // straight to the cache fallback.
        File fileDir = context.getExternalFilesDir(TA_FILE_DIR);
        if (null == fileDir) {
            return getCacheFileDir(context);
        }
        // 如果文件夹不存在
        if (!fileDir.exists()) {
            // 如果创建失败
            boolean result = fileDir.mkdirs();
            // mkdirs returns false on failure, so a folder that cannot be created also falls back.
            if (!result) {
                return getCacheFileDir(context);
            }
        }
        return fileDir.getAbsolutePath();
    }

    private static String getCacheFileDir(Context context) {
        String cacheFileDir = getExternalCacheDir(context);
        if (TextUtils.isEmpty(cacheFileDir)) {
            cacheFileDir = context.getCacheDir().getPath();
        }
        return cacheFileDir;
    }

    private static String getExternalCacheDir(Context context) {
        String externalCacheDir = "";
        // The external cache is used when storage is mounted or built in. Otherwise the empty
        // string makes the caller choose the internal cache.
        if (isMounted() || isUnmovable()) {
            if (null != context.getExternalCacheDir()) {
                externalCacheDir = context.getExternalCacheDir().getPath();
            }
        }
        return externalCacheDir;
    }

    private static boolean isMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    private static boolean isUnmovable() {
        return !Environment.isExternalStorageRemovable();
    }
}
