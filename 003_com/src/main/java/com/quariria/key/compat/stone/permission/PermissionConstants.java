/*
 * Holds arrays of permission names used by the prerequisite checks.
 */
package com.quariria.key.compat.stone.permission;

import android.Manifest;

public final class PermissionConstants {

    public static final String locationPermissions[];

    static {
        String permissions[] = new String[]{Manifest.permission.READ_PHONE_STATE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        };
        // The coarse and fine location permissions that PrerequisiteChecker verifies when
        // requirePermissions is set, filled once in the static initializer.
        locationPermissions = new String[]{Manifest.permission.ACCESS_COARSE_LOCATION,
                        Manifest.permission.ACCESS_FINE_LOCATION,};
    }
}
