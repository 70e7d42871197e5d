/*
 * Maps park-in completion warning codes to the message shown to the user, using the same
 * annotation-and-reflection lookup as the parking error codes. Value 0 carries the success
 * message, and 1 through 7 each carry a reminder to check something on the vehicle before leaving.
 * Any value outside 0 to 7 gives an empty string.
 */
package com.quariria.key.park.internal.rpa.business.exception;

import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.config.annotation.DKErrorCodeAnnotation;

import java.lang.reflect.Field;

/**
 * warning code
 */
public class QuaririaParkInWarningCode {
    /**
     * These fields are static but not final, so the lookup reads whatever value each one holds at
     * call time; reassigning one changes which code maps to its message.
     */
    @DKErrorCodeAnnotation(description = "泊入成功")
    public static int QUARIRIA_PARK_IN_WARNING_NONE = 0x0;
    @DKErrorCodeAnnotation(description = "车门未关闭，离开前请检查")
    public static int QUARIRIA_PARK_IN_WARNING_DOOR_UNCLOSED = 0x1;
    @DKErrorCodeAnnotation(description = "车门未锁好，离开前请检查")
    public static int QUARIRIA_PARK_IN_WARNING_DOOR_UNLOCK = 0x2;
    @DKErrorCodeAnnotation(description = "前舱盖未关好，离开前请检查")
    public static int QUARIRIA_PARK_IN_WARNING_HOOD_UNCLOSED = 0x3;
    @DKErrorCodeAnnotation(description = "后背门未关好，离开前请检查")
    public static int QUARIRIA_PARK_IN_WARNING_TRUNK_UNLOCK = 0x4;
    @DKErrorCodeAnnotation(description = "车窗未关好，离开前请检查")
    public static int QUARIRIA_PARK_IN_WARNING_WINDOW_UNCLOSED = 0x5;
    @DKErrorCodeAnnotation(description = "天窗未关好，离开前请检查")
    public static int QUARIRIA_PARK_IN_WARNING_SUNROOF_UNCLOSED = 0x6;
    @DKErrorCodeAnnotation(description = "电源未退电，离开前请检查")
    public static int QUARIRIA_PARK_IN_WARNING_POWER_NOT_OFF = 0x7;

    /**
     * get the error description from error code
     *
     * @param errorCode errorCode
     * @return error description
     */
    public static String getErrorCodeDes(int errorCode) {
        // Unknown codes, for example 8, fall through the loop and return this empty string.
        String errorDes = "";
        Field[] declaredFields = QuaririaParkInWarningCode.class.getDeclaredFields();
        try {
            for (Field field : declaredFields) {
                DKErrorCodeAnnotation dKErrorCodeAnnotation = field.getAnnotation(DKErrorCodeAnnotation.class);
                if (null == dKErrorCodeAnnotation) {
                    continue;
                }
                // Field.get ignores its argument for static fields, and the result is a boxed
                // Integer compared by value, so getErrorCodeDes(0x3) returns the hood message.
                Object object = field.get(QuaririaParkInWarningCode.class);
                if (object.equals(errorCode)) {
                    errorDes = dKErrorCodeAnnotation.description();
                    break;
                }
            }
        } catch (IllegalAccessException e) {
            LogUtils.e(QuaririaParkInWarningCode.class, e);
        }
        return errorDes;
    }
}
