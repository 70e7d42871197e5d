/*
 * Checks runtime permissions with ContextCompat.checkSelfPermission against the application
 * context taken in the constructor. The two varargs methods loop over lacksPermission and stop at
 * the first denied permission.
 */
package com.quariria.key.tools;

import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

import com.quariria.key.components.implementation.log.LogUtils;

public class PermissionsChecker {
    private static final String TAG = "PermissionsChecker";

    private final Context mContext;

    public PermissionsChecker(Context context) {
        mContext = context.getApplicationContext();
    }

    // 判断权限集合
    public boolean lacksPermissions(String... permissions) {
        // Returns true at the first denied permission; calling with no arguments gives false.
        for (String permission : permissions) {
            if (lacksPermission(permission)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 获取第一个没有授予的权限，全部已授予时返回 "permission_suc"
     */
    public String lacksPermissionsStr(String... permissions) {
        // Checks in argument order and logs each name until the first denied one is returned; e.g.
        // with CAMERA granted and LOCATION denied, the result is LOCATION.
        for (String permission : permissions) {
            LogUtils.d(TAG, permission);
            if (lacksPermission(permission)) {
                return permission;
            }
        }
        return "permission_suc";
    }

    // 判断是否缺少权限
    public boolean lacksPermission(String permission) {
        return ContextCompat.checkSelfPermission(mContext, permission) ==
                PackageManager.PERMISSION_DENIED;
    }
}
