/*
 * Thin static wrapper over LogUtils at verbose, debug and error levels, plus a debug variant that
 * logs an object as Gson JSON.
 */
package com.quariria.key.util;

import com.google.gson.Gson;
import com.quariria.key.components.implementation.log.LogUtils;

public class DLog {

    /**
     * verbose 日志
     */
    public static void v(String tag, String msg) {
        LogUtils.v(tag, msg);
    }

    /**
     * debug 日志
     */
    public static void d(String tag, String msg) {
        LogUtils.d(tag, msg);
    }

    /**
     * error 日志
     */
    public static void e(String tag, String msg) {
        LogUtils.e(tag, msg);
    }

    /**
     * debug 对象打印
     */
    public static void d(String tag, Object obj) {
        Gson gson = new Gson();
        // A null object logs nothing.
        if (obj == null) {
            return;
        }
        String msg = gson.toJson(obj);
        LogUtils.d(tag, msg);
    }
}
