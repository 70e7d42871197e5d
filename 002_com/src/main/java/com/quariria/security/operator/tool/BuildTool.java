/*
 * Reports whether the running platform predates API level 23 (Marshmallow).
 */
package com.quariria.security.operator.tool;

import android.os.Build;

public class BuildTool {

    public static boolean underM() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M;
    }
}
