/*
 * Maps remote-parking result codes to the Chinese messages shown to the user. Each public static
 * final int constant carries a DKErrorCodeAnnotation whose description is the text for that code.
 * getErrorCodeDes finds the text at run time by reflecting over this class's own fields, so adding
 * an annotated constant is enough to make its message available, with no separate table to update.
 * Code values are unique but not contiguous, and several different codes share the same message
 * text, so the description alone cannot tell them apart. Any code with no matching constant yields
 * an empty string.
 */
package com.quariria.key.park.internal.rpa.business.exception;

import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.config.annotation.DKErrorCodeAnnotation;

import java.lang.reflect.Field;

public class QuaririaParkErrorCode {


    /**
     * Zero is the only success value here; every other constant lies in the 10001 to 10072 range.
     */
    @DKErrorCodeAnnotation(description = "执行成功")
    public static final int QUARIRIA_PARK_OK = 0;

    @DKErrorCodeAnnotation(description = "遥控泊入功能已激活，请点击进入！")
    public static final int QUARIRIA_PARK_IN_ENABLE = 10001;

    @DKErrorCodeAnnotation(description = "全景系统故障，请上车接管")
    public static final int QUARIRIA_PARK_CAMERA_FAIL = 10004;

    @DKErrorCodeAnnotation(description = "请上车挂入P档或开启电子驻车制动系统EPB")
    public static final int QUARIRIA_PARK_GEAR_P_AND_EPB_APPLIED = 10005;

    @DKErrorCodeAnnotation(description = "遥控泊车功能已关闭")
    public static final int QUARIRIA_PARK_FUNCTION_OFF = 10006;

    @DKErrorCodeAnnotation(description = "车门未关闭")
    public static final int QUARIRIA_PARK_DOOR_NOT_CLOSED = 10007;

    @DKErrorCodeAnnotation(description = "后尾门未关闭")
    public static final int QUARIRIA_PARK_TRUNK_NOT_CLOSED = 10008;

    /**
     * Codes 10009, 10010, 10011 and 10036 all carry the identical distance message, so a caller
     * that needs the exact cause must keep the numeric code rather than compare descriptions.
     */
    @DKErrorCodeAnnotation(description = "请将手机保持在离车2米外可视范围操作！")
    public static final int QUARIRIA_PARK_RANG_AT_LEAST_THREE_METRE = 10009;

    @DKErrorCodeAnnotation(description = "请将手机保持在离车2米外可视范围操作！")
    public static final int QUARIRIA_PARK_RANGE_TOO_CLOSE = 10010;

    @DKErrorCodeAnnotation(description = "请将手机保持在离车2米外可视范围操作！")
    public static final int QUARIRIA_PARK_RANGE_TOO_FAR = 10011;

    @DKErrorCodeAnnotation(description = "手机电量不足，请及时充电")
    public static final int QUARIRIA_PARK_MOBILE_LOW_POWER = 10012;

    @DKErrorCodeAnnotation(description = "充电枪连接中，请拔掉充电枪再尝试")
    public static final int QUARIRIA_PARK_CHARGE_PLUG_LOCKED = 10013;

    /**
     * There are no constants for 10014 through 10017, nor for 10002, 10003, 10038 or 10067 to
     * 10069, so getErrorCodeDes returns an empty string for those values.
     */
    @DKErrorCodeAnnotation(description = "自检超时，请重试")
    public static final int QUARIRIA_PARK_START_CHECK_FAIL = 10018;

    @DKErrorCodeAnnotation(description = "车辆启动失败，请稍后重试")
    public static final int QUARIRIA_PARK_START_READY_FAILED = 10019;

    /**
     * Shares its message text with 10019, so only the number distinguishes the two start failures.
     */
    @DKErrorCodeAnnotation(description = "车辆启动失败，请稍后重试")
    public static final int QUARIRIA_PARK_START_FAILED = 10020;

    @DKErrorCodeAnnotation(description = "车辆遥控泊车功能配置未打开")
    public static final int QUARIRIA_PARK_REMOTE_PARK_DISABLE = 10021;

    @DKErrorCodeAnnotation(description = "车辆启动失败，车辆启始电源状态不在OFF")
    public static final int QUARIRIA_PARK_SYSTEM_POWER_MODEL_NOT_IN_OFF = 10022;

    @DKErrorCodeAnnotation(description = "车辆启动失败，无钥匙系统未匹配")
    public static final int QUARIRIA_PARK_ENGINE_START_FAIL_PEPS_NOT_LEARNT = 10023;

    @DKErrorCodeAnnotation(description = "车辆启动失败，遥控启动功能未打开")
    public static final int QUARIRIA_PARK_ENGINE_START_FAIL_TELE_NOT_ENABLED = 10024;

    @DKErrorCodeAnnotation(description = "车辆启动失败，远程模式不匹配")
    public static final int QUARIRIA_PARK_ENGINE_START_FAIL_INVALID_TELE_MODEL = 10025;

    @DKErrorCodeAnnotation(description = "车辆启动失败，车速不对")
    public static final int QUARIRIA_PARK_ENGINE_START_FAIL_SPEED_INVALID = 10026;

    @DKErrorCodeAnnotation(description = "车辆启动失败，刹车被踩下")
    public static final int QUARIRIA_PARK_ENGINE_START_FAIL_BRAKE_PRESSED = 10027;

    @DKErrorCodeAnnotation(description = "车辆启动失败，档位不在P档")
    public static final int QUARIRIA_PARK_ENGINE_START_FAIL_GEAR_NOT_IN_P = 10028;

    @DKErrorCodeAnnotation(description = "车辆启动失败，车辆未上锁设防")
    public static final int QUARIRIA_PARK_ENGINE_START_FAIL_ATWS_NOT_ARM = 10029;

    @DKErrorCodeAnnotation(description = "车辆启动失败，任意门未关闭")
    public static final int QUARIRIA_PARK_ENGINE_START_FAIL_ANY_DOOR_OPENED = 10030;

    @DKErrorCodeAnnotation(description = "车辆启动失败，请检查")
    public static final int QUARIRIA_PARK_ENGINE_START_FAIL_OTHER_REASON = 10031;

    @DKErrorCodeAnnotation(description = "遥控泊入条件满足")
    public static final int QUARIRIA_PARK_IN_SATISFIED = 10032;

    @DKErrorCodeAnnotation(description = "遥控泊出条件满足")
    public static final int QUARIRIA_PARK_OUT_SATISFIED = 10033;

    @DKErrorCodeAnnotation(description = "请在屏幕按箭头方向继续画圆操作，可继续泊车！")
    public static final int QUARIRIA_PARK_PRESS_PARKING_SWITCH = 10034;

    @DKErrorCodeAnnotation(description = "有障碍物，请等待！")
    public static final int QUARIRIA_PARK_FOUND_OBSTACLE_IN_TRAJECTORY = 10035;

    @DKErrorCodeAnnotation(description = "请将手机保持在离车2米外可视范围操作！")
    public static final int QUARIRIA_PARK_MOBILE_OUT_OF_RANGE = 10036;

    @DKErrorCodeAnnotation(description = "车门打开，泊车暂停，请关闭车门后继续泊车！")
    public static final int QUARIRIA_PARK_ERROR_CODE_10037 = 10037;

    @DKErrorCodeAnnotation(description = "关联系统故障，请上车接管！")
    public static final int QUARIRIA_PARK_QUIT_EXTERNAL_ECU_FAILURE = 10039;

    @DKErrorCodeAnnotation(description = "泊车系统故障，请上车接管！")
    public static final int QUARIRIA_PARK_QUIT_PAS_FAILURE = 10040;

    @DKErrorCodeAnnotation(description = "车速过高，请上车接管！")
    public static final int QUARIRIA_PARK_QUIT_SPEED_HIGH = 10041;

    @DKErrorCodeAnnotation(description = "泊车超时，请上车接管！")
    public static final int QUARIRIA_PARK_QUIT_TIMING_OVER_FLOW = 10042;

    @DKErrorCodeAnnotation(description = "泊车尝试次数过多，请上车接管！")
    public static final int QUARIRIA_PARK_QUIT_MOVE_TIMES_OVERFLOW = 10043;

    @DKErrorCodeAnnotation(description = "泊车中断次数过多，请上车接管！")
    public static final int QUARIRIA_PARK_QUIT_RECOVER_INT_TIMES_OVERFLOW = 10044;

    @DKErrorCodeAnnotation(description = "油门被踩下，请上车接管！")
    public static final int QUARIRIA_PARK_QUIT_GAS_PEDAL = 10045;

    @DKErrorCodeAnnotation(description = "档位被干预，请上车接管！")
    public static final int QUARIRIA_PARK_QUIT_GEAR_INTERVENTION = 10046;

    @DKErrorCodeAnnotation(description = "关联系统激活，请上车接管！")
    public static final int QUARIRIA_PARK_QUIT_EXTERNAL_ECU_ACTIVE = 10047;

    @DKErrorCodeAnnotation(description = "泊车系统异常，请上车接管！")
    public static final int QUARIRIA_PARK_QUIT_OTHER_REASON = 10048;

    @DKErrorCodeAnnotation(description = "路径规划偏出，请上车接管！")
    public static final int QUARIRIA_PARK_QUIT_TRAJECTORY = 10049;

    @DKErrorCodeAnnotation(description = "ACC/AEB功能激活，请上车接管！")
    public static final int QUARIRIA_PARK_QUIT_ACC_AEB_ACTIVE = 10050;

    @DKErrorCodeAnnotation(description = "泊车空间受限，请上车接管！")
    public static final int QUARIRIA_PARK_QUIT_SPACE_LIMIT = 10051;

    @DKErrorCodeAnnotation(description = "车门已打开，请上车接管！")
    public static final int QUARIRIA_PARK_QUIT_DOOR_OPEN = 10052;

    @DKErrorCodeAnnotation(description = "电子手刹已拉起，请上车接管！")
    public static final int QUARIRIA_PARK_QUIT_EPB_APPLY = 10053;

    @DKErrorCodeAnnotation(description = "车辆卡住，请上车接管！")
    public static final int QUARIRIA_PARK_QUIT_VEHICLE_BLOCK = 10054;

    /**
     * Carries the same message as 10046, so the two gear-intervention exits look identical once
     * turned into text.
     */
    @DKErrorCodeAnnotation(description = "档位被干预，请上车接管！")
    public static final int QUARIRIA_PARK_QUIT_GEAR_INTERRUPT = 10055;

    @DKErrorCodeAnnotation(description = "后背门已打开，请上车接管！")
    public static final int QUARIRIA_PARK_QUIT_LUGGAGE_DOOR_OPEN = 10056;

    @DKErrorCodeAnnotation(description = "方向盘被干预，请上车接管！")
    public static final int QUARIRIA_PARK_QUIT_STEERING_WHEEL_HANDS_ON = 10057;

    @DKErrorCodeAnnotation(description = "全景系统故障，请上车接管！")
    public static final int QUARIRIA_PARK_QUIT_SURROUND_VIEW = 10058;

    @DKErrorCodeAnnotation(description = "APP取消遥控泊车，请上车接管")
    public static final int QUARIRIA_PARK_QUIT_TERMINATE_BUTTON_PRESSED = 10059;

    @DKErrorCodeAnnotation(description = "车门上锁，请上车接管！")
    public static final int QUARIRIA_PARK_QUIT_DOOR_LOCK = 10060;

    @DKErrorCodeAnnotation(description = "车辆通信异常，请上车接管！")
    public static final int QUARIRIA_PARK_QUIT_SBM_REASON = 10061;

    @DKErrorCodeAnnotation(description = "手机设备异常，请上车接管！")
    public static final int QUARIRIA_PARK_QUIT_REMOTE_DEVICE_REASON = 10062;

    @DKErrorCodeAnnotation(description = "驻车系统异常，请上车接管！")
    public static final int QUARIRIA_PARK_QUIT_UNSAFE_BEHAVIOR = 10063;

    @DKErrorCodeAnnotation(description = "TJA/HWA激活，请上车接管！")
    public static final int QUARIRIA_PARK_QUIT_TJA_HWA_TJA = 10064;

    @DKErrorCodeAnnotation(description = "手机电量过低，请上车接管！")
    public static final int QUARIRIA_PARK_QUIT_PHONE_LOW_BATTERY = 10065;

    @DKErrorCodeAnnotation(description = "EPB故障，请手动接管泊车！")
    public static final int QUARIRIA_PARK_QUIT_EPB_FAULT = 10066;

    /**
     * Parking data upload abnormal.
     */
    @DKErrorCodeAnnotation(description = "泊车数据上传异常，退出泊车！")
    public static final int QUARIRIA_PARK_CONNECT_EXCEPTION = 10070;

    /**
     * Parking system is busy.
     */
    @DKErrorCodeAnnotation(description = "泊车系统繁忙，请稍后重试！")
    public static final int QUARIRIA_PARK_SYSTEM_BUSY = 10071;

    /**
     * The car is disconnected.
     */
    @DKErrorCodeAnnotation(description = "车辆连接已断开，请连接后重试")
    public static final int QUARIRIA_PARK_DISCONNECT = 10072;

    /**
     * get the error description from error code
     *
     * @param errorCode errorCode
     * @return error description
     */
    public static String getErrorCodeDes(int errorCode) {
        // The empty string is the result for any code without an annotated constant, and also when
        // reflection throws before a match; callers cannot tell these cases apart from the
        // returned value.
        String errorDes = "";
        // getDeclaredFields returns only fields declared on this class, in no order the JVM
        // guarantees; order does not affect the result because each code value appears on one
        // constant only.
        Field[] declaredFields = QuaririaParkErrorCode.class.getDeclaredFields();
        try {
            for (Field field : declaredFields) {
                DKErrorCodeAnnotation dKErrorCodeAnnotation = field.getAnnotation(DKErrorCodeAnnotation.class);
                // Fields without the annotation are skipped before their value is read, so only
                // annotated constants take part in the lookup.
                if (null == dKErrorCodeAnnotation) {
                    continue;
                }
                // For a static field the argument to Field.get is ignored, so passing the Class
                // object works; the int value comes back boxed as an Integer.
                Object object = field.get(QuaririaParkErrorCode.class);
                // errorCode is autoboxed to Integer and Integer.equals compares values. For
                // example, getErrorCodeDes(10041) stops at QUARIRIA_PARK_QUIT_SPEED_HIGH and
                // returns its speed message, while 10038 matches nothing and leaves the empty
                // string.
                if (object.equals(errorCode)) {
                    errorDes = dKErrorCodeAnnotation.description();
                    // Breaking on the first match means no further fields are read once a
                    // description is found.
                    break;
                }
            }
        } catch (IllegalAccessException e) {
            // After logging, the method returns whatever errorDes holds. That is always the empty
            // string here, because a match breaks out of the loop before any later field read
            // could throw.
            LogUtils.e(QuaririaParkErrorCode.class, e);
        }
        return errorDes;
    }
}
