/*
 * Routes BLE log messages to the LogUtils logger by reflection, prefixing the tag with DKBle_, and
 * falls back to android.util.Log.e when that lookup or call fails; the enabled flag gates every
 * level.
 */
package com.quariria.key.components.dependence.cache;

import android.text.TextUtils;
import android.util.Log;

import java.lang.reflect.Method;

public final class BleLog {
    private static boolean enabled = true;
    private static String tag = "FastBle";

    public static void info(String msg) {
        if (enabled && msg != null) {
            invokeLog(Log.INFO, tag, msg);
        }
    }

    public static void debug(String msg) {
        // Unlike info and error, a null message is let through here, and invokeLog turns it into
        // an empty string.
        if (enabled) {
            invokeLog(Log.WARN, tag, msg);
        }
    }


    public static void error(String msg) {
        if (enabled && msg != null) {
            invokeLog(Log.ERROR, tag, msg);
        }
    }

    private static void invokeLog(int priority, String tag, String msg) {
        String realTag = "DKBle_" + tag;
        String realMsg = TextUtils.isEmpty(msg) ? "" : msg;
        String method;
        // Log.WARN, which debug passes, has no case of its own and so maps to the d method.
        switch (priority) {
            case Log.INFO:
                method = "i";
                break;
            case Log.ERROR:
                method = "e";
                break;
            default:
                method = "d";
                break;
        }

        // Forward to the SDK logger through reflection
        try {
            Class log = Class.forName("com.quariria.key.components.implementation.log.LogUtils");
            // The target must have the signature (Object, String); the prefixed tag is passed as
            // the Object argument.
            Method logMethod = log.getDeclaredMethod(method, Object.class, String.class);
            logMethod.setAccessible(true);
            logMethod.invoke(log, realTag, realMsg);
        } catch (Exception e) {
            Log.e(realTag, "Exception throw in BleLog :" + e.toString());
        }
    }
}
