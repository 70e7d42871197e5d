/*
 * Provides null-tolerant type checks for Activity, platform Fragment and AndroidX Fragment, plus
 * field and method lookups that walk up the class hierarchy.
 */
package com.quariria.ares.util;

import android.app.Activity;
import android.app.Fragment;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * 反射与类型判断相关的工具类
 */
public class ReflectUtils {

    public static boolean isActivity(Object object) {
        return (null != object) && (object instanceof Activity);
    }

    public static boolean isFragment(Object object) {
        return (null != object) && (object instanceof Fragment);
    }

    public static boolean isAndroidXFragment(Object object) {
        return (null != object) && (object instanceof androidx.fragment.app.Fragment);
    }


    /**
     * getDeclaredField sees private members of one class only, so the loop tries each superclass
     * in turn. It returns null once the parent of Object, which is null, is reached.
     */
    public static Field findField(Class<?> cls, String name) {
        while (cls != null) {
            try {
                return cls.getDeclaredField(name);
            } catch (NoSuchFieldException e) {
                cls = cls.getSuperclass();
            }
        }
        return null;
    }

    public static Method findMethod(Class<?> cls, String name, Class<?>... parameterTypes) {
        while (cls != null) {
            try {
                // A null parameterTypes array looks up a no-argument method, just as an empty
                // array does.
                if (parameterTypes == null) {
                    return cls.getDeclaredMethod(name);
                } else {
                    return cls.getDeclaredMethod(name, parameterTypes);
                }

            } catch (NoSuchMethodException e) {
                cls = cls.getSuperclass();
            }
        }
        return null;
    }

    public static String getSimpleClassName(Object object) {
        return object == null ? null : object.getClass().getSimpleName();
    }
}
