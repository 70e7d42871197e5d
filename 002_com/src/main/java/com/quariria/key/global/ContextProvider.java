/*
 * Finds the process's Application by reflection on ActivityThread.currentApplication. It then
 * caches that Application's context in a static field and returns it on all later calls.
 */
package com.quariria.key.global;

import android.annotation.SuppressLint;
import android.content.Context;

import com.quariria.key.components.implementation.log.LogUtils;

/**
 * 提供Application Context：SDK不要求宿主传入后保存Context，取当前进程的Application.
 */
public class ContextProvider {

    private static volatile Context appContext;

    private ContextProvider() {
    }

    /**
     * @return 当前进程的Application Context，取不到时为null
     */
    @SuppressLint("PrivateApi")
    public static Context context() {
        // Uses double-checked locking. The volatile field makes a fully set context visible to
        // other threads, and the lock lets only one thread run the reflective lookup at a time.
        if (null == appContext) {
            synchronized (ContextProvider.class) {
                if (null == appContext) {
                    try {
                        Object application = Class.forName("android.app.ActivityThread")
                                .getMethod("currentApplication").invoke(null);
                        if (application instanceof Context) {
                            appContext = ((Context) application).getApplicationContext();
                            // Falls back to the Application object itself when it reports no
                            // application context.
                            if (null == appContext) {
                                appContext = (Context) application;
                            }
                        }
                    } catch (Exception e) {
                        // On failure the field stays null, so the next call tries the lookup
                        // again.
                        LogUtils.e("ContextProvider", "get application failed: " + e.getMessage());
                    }
                }
            }
        }
        return appContext;
    }
}
