/*
 * Result codes for the vendor keep-alive wrappers. Each constant carries an annotated description,
 * and getErrorCodeDes finds that description by reflection.
 */
package com.quariria.key.alive.third;

import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.config.annotation.DKErrorCodeAnnotation;

import java.lang.reflect.Field;

/**
 * 第三方保活结果码
 */
public class QuaririaAliveErrorCode {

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
     * 根据错误码找到错误描述
     *
     * @param code 错误码
     * @return 错误描述
     */
    public static String getErrorCodeDes(int code) {
        // The empty string is returned when no annotated constant has the given code.
        String des = "";
        Field[] fields = QuaririaAliveErrorCode.class.getDeclaredFields();
        try {
            for (Field field : fields) {
                DKErrorCodeAnnotation errorCodeAnnotation = field.getAnnotation(DKErrorCodeAnnotation.class);
                // The static field's value is boxed to an Integer and compared with the boxed
                // code; for example, 100003 yields the description 设备不支持. The object passed to
                // field.get is ignored because the fields are static.
                if (null != errorCodeAnnotation && field.get(QuaririaAliveErrorCode.class).equals(code)) {
                    des = errorCodeAnnotation.description();
                    break;
                }
            }
        } catch (IllegalAccessException e) {
            // A failed field read is logged, and since the loop stops at a match, the result is
            // still the empty string.
            LogUtils.e(QuaririaAliveErrorCode.class, e);
        }
        return des;
    }
}
