/*
 * Defines the integer codes used in keep-alive Responses, each tagged with a DKErrorCodeAnnotation
 * description. It maps a code back to its description by reflection over the annotated fields.
 */
package com.quariria.key.alive.third;

import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.config.annotation.DKErrorCodeAnnotation;

import java.lang.reflect.Field;

public class QuaririaAliveErrorCode {

    /**
     * OK is the value each AliveWrapper method compares against; any other code makes those
     * methods stop early and return the Response.
     */
    @DKErrorCodeAnnotation(description = "成功")
    public static final int OK = 0;

    @DKErrorCodeAnnotation(description = "失败")
    public static final int FAILED = 1;

    @DKErrorCodeAnnotation(description = "未配置companyID")
    public static final int THIRD_ALIVE_CONFIG_ERROR_COMPANY_ID = 100001;

    @DKErrorCodeAnnotation(description = "非目标设备")
    public static final int THIRD_ALIVE_CONFIG_ERROR_NOT_TARGET_DEVICE = 100002;

    @DKErrorCodeAnnotation(description = "设备不支持")
    public static final int THIRD_ALIVE_CONFIG_ERROR_NOT_SUPPORT = 100003;

    @DKErrorCodeAnnotation(description = "Oppo保活初始化未完成")
    public static final int THIRD_ALIVE_CONFIG_ERROR_NOT_INIT = 100004;

    @DKErrorCodeAnnotation(description = "未配置thirdCompany")
    public static final int THIRD_ALIVE_CONFIG_ERROR_THIRD_COMPANY = 100005;

    @DKErrorCodeAnnotation(description = "参数错误")
    public static final int THIRD_ALIVE_CONFIG_ERROR_VIN = 100006;

    @DKErrorCodeAnnotation(description = "连接完成后重试")
    public static final int THIRD_ALIVE_CONFIG_ERROR_MAC = 100007;

    /**
     * 获取错误码描述
     */
    public static String getErrorCodeDes(int errorCode) {
        // Returns an empty description when no annotated field holds the code. For example,
        // getErrorCodeDes(5) gives "", while getErrorCodeDes(100003) gives that field's
        // description.
        String errorDes = "";
        Class<QuaririaAliveErrorCode> errorCodeClass = QuaririaAliveErrorCode.class;
        Field[] declaredFields = errorCodeClass.getDeclaredFields();
        try {
            for (Field declaredField : declaredFields) {
                Field field = declaredField;
                DKErrorCodeAnnotation annotation = field.getAnnotation(DKErrorCodeAnnotation.class);
                if (annotation != null) {
                    // For a static field, field.get ignores its argument. The int value comes back
                    // boxed as an Integer, and equals compares it with the boxed errorCode, so
                    // only equal values match. Fields without the annotation are skipped.
                    if (field.get(errorCodeClass).equals(errorCode)) {
                        errorDes = annotation.description();
                        break;
                    }
                }
            }
        } catch (IllegalAccessException e) {
            // An access failure is logged and ends the scan, and the method then returns whatever
            // description had been set before the failure.
            LogUtils.e(errorCodeClass, e);
        }
        return errorDes;
    }
}
