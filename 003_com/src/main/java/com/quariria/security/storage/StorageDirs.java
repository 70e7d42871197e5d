/*
 * Picks a writable directory path in order of preference. It uses the external files subdirectory
 * "i-se" if it exists or can be created, then the external cache directory, then the internal
 * cache directory.
 */
package com.quariria.security.storage;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import java.io.File;

public final class StorageDirs {
    public static String getStorageDir(Context ctx) {
        File externalFilesDir = ctx.getExternalFilesDir("i-se");
        if (externalFilesDir == null) {
            String posDir = getExternalCacheDirPath(ctx);
            if (TextUtils.isEmpty(posDir)) {
                posDir = ctx.getCacheDir().getPath();
            }
            return posDir;
        }
        if (externalFilesDir.exists()) {
            return externalFilesDir.getAbsolutePath();
        }
        if (externalFilesDir.mkdirs()) {
            return externalFilesDir.getAbsolutePath();
        }
        String posDir = getExternalCacheDirPath(ctx);
        if (TextUtils.isEmpty(posDir)) {
            posDir = ctx.getCacheDir().getPath();
        }
        return posDir;
    }

    private static String getExternalCacheDirPath(Context context) {
        String posDir = "";
        // The external cache is tried when storage is mounted or not removable. An empty string
        // tells getStorageDir to fall back to the internal cache.
        if ("mounted".equals(Environment.getExternalStorageState()) || !Environment.isExternalStorageRemovable()) {
            if (null != context.getExternalCacheDir()) {
                posDir = context.getExternalCacheDir().getPath();
            }
        }
        return posDir;
    }
}
