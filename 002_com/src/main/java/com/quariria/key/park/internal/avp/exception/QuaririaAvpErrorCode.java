/*
 * Maps integer parking status codes to user-facing descriptions. Each public static int field
 * holds one code and carries an AvpErrorAnnotation whose desc is the message. getDesc finds that
 * message at call time by scanning the class's declared fields with reflection, so a new code
 * needs only a new annotated field and no separate lookup table. OK is 0, and every other code
 * lies between 11000 and 11102. The names group the codes loosely by prefix, such as CHECK,
 * INTERRUPT, TERMINATE and QUIT. Some descriptions repeat across different codes, for example
 * 11035 and 11057, so a description does not lead back to a single code.
 */
package com.quariria.key.park.internal.avp.exception;

import java.lang.reflect.Field;

/**
 * 错误码定义，描述通过注解提供
 *
 */
public class QuaririaAvpErrorCode {

    /**
     * Zero is the only code outside the 11000 range, so a value of 0 alone means success.
     */
    @AvpErrorAnnotation(desc = "执行成功")
    public static int OK = 0;
    @AvpErrorAnnotation(desc = "退出泊车")
    public static int AVP_FUNCTION_OFF = 11000;
    @AvpErrorAnnotation(desc = "泊车完成，但需提醒")
    public static int AVP_COMPLETE_NEED_WARNING = 11001;
    @AvpErrorAnnotation(desc = "电量低，不能泊车")
    public static int AVP_COMPLETE_LOW_BATTERY = 11005;
    @AvpErrorAnnotation(desc = "车辆连接已断开，请连接后重试")
    public static int AVP_TERMINATE_BLE_DISCONNECT = 11006;
    @AvpErrorAnnotation(desc = "操作频繁")
    public static int AVP_BUSY = 11010;
    @AvpErrorAnnotation(desc = "记忆泊车启动失败")
    public static int AVP_START_FAILED = 11011;
    @AvpErrorAnnotation(desc = "AVP系统自检故障")
    public static int AVP_FAILURE = 11012;
    @AvpErrorAnnotation(desc = "AVP系统启动超时")
    public static int AVP_START_TIMEOUT = 11013;
    @AvpErrorAnnotation(desc = "车端未下发路线")
    public static int AVP_VEHICLE_NO_RESPONSE_ROUTE = 11014;
    @AvpErrorAnnotation(desc = "未查询到路线")
    public static int AVP_NO_ROUTE = 11015;
    @AvpErrorAnnotation(desc = "请关闭车门和尾箱")
    public static int AVP_CHECK_CLOSE_ALL_DOOR = 11030;
    @AvpErrorAnnotation(desc = "自检超时，退出泊车")
    public static int AVP_CHECK_CHECKING_TIME_OUT = 11031;
    @AvpErrorAnnotation(desc = "请勿在充电状态下使用功能")
    public static int AVP_CHECK_NOT_USE_IN_CHARGING_STATE = 11032;
    @AvpErrorAnnotation(desc = "P挡已挂入")
    public static int AVP_CHECK_CHANGE_TO_P = 11033;
    @AvpErrorAnnotation(desc = "请退出车辆用电保持模式")
    public static int AVP_CHECK_POWER_NEED_TURN_OFF = 11034;
    @AvpErrorAnnotation(desc = "请系好安全带")
    public static int AVP_CHECK_FASTEN_THE_SEAT_BELT = 11035;
    @AvpErrorAnnotation(desc = "手机保持在离车2～8米可视范围操作")
    public static int AVP_CHECK_MOBILE_PHONE_IN_CAR = 11036;
    @AvpErrorAnnotation(desc = "车端正在使用中，请监控车辆状态")
    public static int AVP_CHECK_VEHICLE_IS_IN_USE = 11046;
    @AvpErrorAnnotation(desc = "短按下方按钮，继续泊车")
    public static int AVP_INTERRUPT_CONTINUE_PRESS = 11054;
    @AvpErrorAnnotation(desc = "蓝牙信号弱，请靠近车辆")
    public static int AVP_INTERRUPT_RSSI_WEAK = 11055;
    @AvpErrorAnnotation(desc = "请关闭车门，前机舱盖，后备箱")
    public static int AVP_INTERRUPT_CLOSE_DOOR = 11056;
    @AvpErrorAnnotation(desc = "请系好安全带")
    public static int AVP_INTERRUPT_FASTEN_THE_SEAT_BELT = 11057;
    @AvpErrorAnnotation(desc = "请移开障碍物")
    public static int AVP_INTERRUPT_MOVE_OBSTACLE = 11058;
    @AvpErrorAnnotation(desc = "泊车超时，请上车接管")
    public static int AVP_TERMINATE_TIME_OUT = 11070;
    @AvpErrorAnnotation(desc = "泊车步数超限，请上车接管")
    public static int AVP_TERMINATE_MOVE_TIMES_OVERFLOW = 11071;
    @AvpErrorAnnotation(desc = "暂停次数超限，请上车接管")
    public static int AVP_TERMINATE_TIMES_OVERFLOW = 11072;
    @AvpErrorAnnotation(desc = "轨迹规划受限，请上车接管")
    public static int AVP_QUIT_SPACE_LIMIT = 11073;
    @AvpErrorAnnotation(desc = "车速超限，请上车接管")
    public static int AVP_TERMINATE_SPEED_TO_HIGH = 11075;
    @AvpErrorAnnotation(desc = "油门干预，请上车接管")
    public static int AVP_TERMINATE_GAS_PEDAL = 11076;
    @AvpErrorAnnotation(desc = "关联系统激活，请上车接管")
    public static int AVP_TERMINATE_PATH_ACC_ACTIVE = 11077;
    @AvpErrorAnnotation(desc = "泊车功能关闭，请上车接管")
    public static int AVP_TERMINATE_HMI_CANCEL = 11078;
    @AvpErrorAnnotation(desc = "挡位干预，请上车接管")
    public static int AVP_TERMINATE_GEAR_INTERVENTION = 11079;
    @AvpErrorAnnotation(desc = "挡位响应异常，请上车接管")
    public static int AVP_TERMINATE_GEAR_INTERRUPT = 11080;
    @AvpErrorAnnotation(desc = "电子手刹干预，请上车接管")
    public static int AVP_TERMINATE_EPB_APPLY = 11081;
    @AvpErrorAnnotation(desc = "车辆无法移动，请上车接管")
    public static int AVP_TERMINATE_VEHICLE_BLOCK = 11082;
    @AvpErrorAnnotation(desc = "关联系统激活，请上车接管")
    public static int AVP_TERMINATE_ECU_ACTIVE = 11083;
    @AvpErrorAnnotation(desc = "方向盘干预，请上车接管")
    public static int AVP_TERMINATE_WHEEL_INTERVENTION = 11084;
    @AvpErrorAnnotation(desc = "泊车系统响应超时，请上车接管")
    public static int AVP_TERMINATE_AVP_SYS_FAILURE = 11085;
    @AvpErrorAnnotation(desc = "关联系统响应超时，请上车接管")
    public static int AVP_TERMINATE_ECU_FAILURE = 11086;
    @AvpErrorAnnotation(desc = "网络链接超时，请上车接管")
    public static int AVP_TERMINATE_DISCONNECT = 11087;
    @AvpErrorAnnotation(desc = "无可泊车位，请上车接管")
    public static int AVP_TERMINATE_NO_PARKING_LOT = 11088;
    @AvpErrorAnnotation(desc = "请检查驻车系统")
    public static int AVP_TERMINATE_UNSAFE_BEHAVIOR = 11089;
    @AvpErrorAnnotation(desc = "通信超时，请上车接管")
    public static int AVP_TERMINATE_REMOTE_DEVICE_ERROR = 11090;
    @AvpErrorAnnotation(desc = "泊车终止，请上车接管")
    public static int AVP_TERMINATE_FUNCTION_OFF = 11091;
    @AvpErrorAnnotation(desc = "车辆启动失败，请上车接管")
    public static int AVP_QUIT_PT_READY_FAILED = 11096;
    @AvpErrorAnnotation(desc = "车辆已在车位内，请上车接管")
    public static int AVP_QUIT_IN_PARKING_SPACE = 11097;
    @AvpErrorAnnotation(desc = "车辆已在终点，请上车接管")
    public static int AVP_QUIT_PATH_ENDING_ARRIVED = 11098;
    @AvpErrorAnnotation(desc = "请退出车辆用电保持模式")
    public static int AVP_QUIT_POWER_OFF = 11099;
    @AvpErrorAnnotation(desc = "请停车到起点后重试")
    public static int AVP_QUIT_DRIVE_PATH_SCOPE = 11100;
    @AvpErrorAnnotation(desc = "请人工驾驶完成此任务，系统将自动更新路线")
    public static int AVP_QUIT_NEED_UPDATE_PATH = 11101;
    @AvpErrorAnnotation(desc = "路径匹配失败，请上车接管")
    public static int AVP_QUIT_PATH_MATCH_FAILED = 11102;

    /**
     * Returns the annotated description of the field whose value equals code. It returns an empty
     * string when no field holds that value, or when the matching field has no annotation. Each
     * call repeats the reflection scan, so its cost grows with the number of declared fields. For
     * example, getDesc(11055) walks the fields until it reaches AVP_INTERRUPT_RSSI_WEAK and
     * returns its weak-Bluetooth message.
     */
    public static String getDesc(int code) {

        Class<QuaririaAvpErrorCode> clazz = QuaririaAvpErrorCode.class;
        // getDeclaredFields lists every field declared in this class, in an order the JVM does not
        // guarantee. No two fields here share a code, so the order cannot change which description
        // is returned.
        Field[] fields = clazz.getDeclaredFields();

        Field targetField = null;
        for (Field field : fields) {

            // The value -1 is left in place if the read throws, and no code defined here is
            // negative, so such a field cannot match.
            int value = -1;
            try {
                // For a static field, getInt ignores its object argument, so passing the Class
                // object still reads the static value. Every field here is public, so the read is
                // permitted.
                value = field.getInt(clazz);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
            if (value == code) {
                targetField = field;
                // The loop stops at the first field whose value matches.
                break;
            }
        }

        if (targetField != null) {

            // The annotation is visible here only because AvpErrorAnnotation is retained at
            // runtime.
            AvpErrorAnnotation annotation = targetField.getAnnotation(AvpErrorAnnotation.class);
            if (annotation != null) {
                return annotation.desc();
            }
        }
        // A miss yields an empty string rather than null. Callers can display the result directly,
        // but they must test isEmpty to tell that the code was unknown.
        return "";
    }
}
