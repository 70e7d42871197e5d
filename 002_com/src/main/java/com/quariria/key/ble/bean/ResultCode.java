/*
 * Holds the byte codes carried in command responses, each tagged with DKValue giving a description
 * and, in four of the groups, a numeric code as a string. The nested classes are plain constant
 * groups. The lookup methods work by reflection: they walk a class's declared fields, skip those
 * without DKValue, compare each field's byte with the input, and read the matching annotation.
 * getErrcode works on any group, getStatusStr only on VehicleCommandResult, and getNotice turns a
 * bit mask into SuccessWithNotice numbers.
 */
package com.quariria.key.ble.bean;

import android.annotation.SuppressLint;

import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.config.vehiclecommand.annotation.DKValue;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;

public class ResultCode {

    /**
     * Each constant is a bit position in a notice mask, not a mask value: TRUNK is bit 0, WINDOW
     * bit 1, FRONT bit 2 and SKYLIGHT bit 3. Its DKValue value is the number getNotice returns for
     * that bit.
     */
    public final static class SuccessWithNotice {
        @DKValue(description = "后备箱", value = "0")
        public final static byte TRUNK = 0x00;
        @DKValue(description = "车窗", value = "1")
        public final static byte WINDOW = 0x01;
        @DKValue(description = "前舱盖", value = "2")
        public final static byte FRONT = 0x02;
        @DKValue(description = "天窗", value = "3")
        public final static byte SKYLIGHT = 0x03;

        @SuppressLint("UseSparseArrays")
        private static HashMap<Byte, String> mapDesc = new HashMap<>();
        @SuppressLint("UseSparseArrays")
        private static HashMap<Byte, Integer> mapValue = new HashMap<>();

        /**
         * Returns the notice numbers for the set bits of status, lowest bit first; status 0x05 has
         * bits 0 and 2 set and gives [0, 2], and status 0 gives an empty list.
         */
        public static ArrayList<Integer> getNotice(byte status) {
            ArrayList<Integer> res = new ArrayList<>();

            try {
                // Rebuilds mapValue on every call; put overwrites with the same values, so
                // repeated calls do not grow the map.
                Field[] fields = SuccessWithNotice.class.getDeclaredFields();
                for (Field field : fields) {
                    DKValue annotation = field.getAnnotation(DKValue.class);
                    if (null != annotation) {
                        mapValue.put(field.getByte(SuccessWithNotice.class), Integer.valueOf(annotation.value()));
                    }
                }

            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }

            // The shift works on the sign-extended int, but its low eight bits are still the
            // original byte's bits, so 0x80 is seen as bit 7.
            for (byte i = 0; i < 8; i++) {
                byte tmp = (byte) ((status >> i) & 0x01);
                if (0x01 == tmp) {
                    // i is boxed to Byte here, which matches the Byte keys put into mapValue.
                    res.add(mapValue.get(i));
                }
            }

            return res;
        }
    }

    public final static class OnOff {
        @DKValue(description = "开")
        public final static byte ON = 0x01;
        @DKValue(description = "关")
        public final static byte OFF = 0x00;
    }

    /**
     * Overall result byte of a command, 0 to 6; getStatusStr maps these values to their
     * descriptions.
     */
    public final static class VehicleCommandResult {
        @DKValue(description = "成功")
        public final static byte SUCCESS = 0;
        @DKValue(description = "成功但需提醒")
        public final static byte SUCCESS_WITH_NOTICE = 1;
        @DKValue(description = "条件不满足")
        public final static byte CONDITION_NOT_ENOUGH = 2;
        @DKValue(description = "失败")
        public final static byte FAIL = 3;
        @DKValue(description = "已接收指令")
        public final static byte RECEIVED = 4;
        @DKValue(description = "车辆状态已存在")
        public final static byte STATUS_EXIST = 5;
        @DKValue(description = "正在执行中")
        public final static byte DOING = 6;

        /**
         * Returns the description of the constant equal to status, or the not-found text when
         * nothing matches or reflection fails; status 2 gives the CONDITION_NOT_ENOUGH text.
         */
        public static String getStatusStr(byte status) {
            String s = "状态不存在";
            Field[] fields = VehicleCommandResult.class.getDeclaredFields();
            try {
                for (Field field : fields) {
                    DKValue annotation = field.getAnnotation(DKValue.class);
                    // field.get returns a boxed Byte and status is boxed to Byte for equals, so
                    // the values compare numerically; a field of another type never matches.
                    if (null != annotation
                        && field.get(VehicleCommandResult.class).equals(status)) {
                        s = annotation.description();
                        break;
                    }
                }
            } catch (IllegalAccessException e) {
                LogUtils.e(ResultCode.class, e);
            }

            return s;
        }
    }

    /**
     * SUCCESS is stored as the negative byte -13, so compare received bytes with the constant
     * rather than with the int literal 0xf3.
     */
    public final static class OtherCommandResult {
        @DKValue(description = "成功")
        public final static byte SUCCESS = (byte) 0xf3;
        @DKValue(description = "失败")
        public final static byte FAIL = (byte) 0x3f;
        @DKValue(description = "已接收指令")
        public final static byte RECEIVED = (byte) 0x5a;
    }

    public final static class ConditionNotEnough {
        @DKValue(description = "默认值", value = "9999")
        public final static byte DEFAULT = 0;
        @DKValue(description = "蓄电池电压不正常", value = "5100")
        public final static byte BATTERY_ABNORMAL = 1;
        @DKValue(description = "电源处于未退电状态", value = "5101")
        public final static byte NO_POWER_OFF = 2;
        @DKValue(description = "车辆未设防", value = "5102")
        public final static byte NO_DEFENCE = 3;
        @DKValue(description = "车辆不处于远程状态", value = "5103")
        public final static byte PEPS_NO_CTRL = 4;
        @DKValue(description = "发动机未启动", value = "5104")
        public final static byte ENGINE_NO_STARTED = 5;
        @DKValue(description = "车门未关闭", value = "5105")
        public final static byte OPEN_DOOR = 6;
    }

    /**
     * The codes do not follow byte order: WAIT_INTERRUPT 0x06 gives 5112 and SDK_RUN_FAIL 0x07
     * gives 5113, while ORDER_QUICK 0x08 gives 5111.
     */
    public final static class Fail {
        @DKValue(description = "默认值", value = "9999")
        public final static byte DEFAULT = 0x00;
        @DKValue(description = "指令错误", value = "5106")
        public final static byte ERR_ORDER = 0x01;
        @DKValue(description = "执行超时", value = "5107")
        public final static byte RUN_TIMEOUT = 0x02;
        @DKValue(description = "车辆总线通讯异常", value = "5108")
        public final static byte CAN_CONN = 0x03;
        @DKValue(description = "权限不满足", value = "5109")
        public final static byte PERMISSION_NO_ENOUGH = 0x04;
        @DKValue(description = "认证失败", value = "5110")
        public final static byte AUTH_ERR = 0X05;
        @DKValue(description = "等待执行中断", value = "5112")
        public final static byte WAIT_INTERRUPT = 0x06;
        @DKValue(description = "SDK认证失败", value = "5113")
        public final static byte SDK_RUN_FAIL = 0x07;
        @DKValue(description = "操作频繁", value = "5111")
        public final static byte ORDER_QUICK = 0x08;
    }

    public final static class StatusExits {
        @DKValue(description = "默认值", value = "9999")
        public final static byte DEFAULT = 0;
        @DKValue(description = "车门已上锁", value = "5200")
        public final static byte DOOR_LOCKED = 0x01;
        @DKValue(description = "天窗已关闭", value = "5201")
        public final static byte SKYLIGHT_CLOSED = 0x02;
        @DKValue(description = "天窗已打开", value = "5202")
        public final static byte SKYLIGHT_OPENED = 0x03;
        @DKValue(description = "双闪灯已打开", value = "5203")
        public final static byte DOUBLE_FLASH_ON = 0x04;
        @DKValue(description = "左前门车窗已关闭", value = "5204")
        public final static byte LEFT_FONT_DOOR_CLOSED = 0x05;
        @DKValue(description = "四门车窗已关闭", value = "5205")
        public final static byte DOOR_WINDOW_CLOSED = 0x06;
        @DKValue(description = "四门车窗已打开", value = "5206")
        public final static byte DOOR_WINDOW_OPENED = 0x07;
        @DKValue(description = "尾门已关闭", value = "5207")
        public final static byte TAILGATE_CLOSED = 0x08;
        @DKValue(description = "尾门已打开", value = "5208")
        public final static byte TAILGATE_OPENED = 0x09;

    }

    /**
     * Returns the annotation value of the field in cls equal to code, parsed as an int, or 9999
     * when nothing matches or reflection fails; getErrcode((byte) 0x05, Fail.class) returns 5110.
     * parseInt is not guarded, so a matched annotation whose value is not a number throws
     * NumberFormatException.
     */
    public static int getErrcode(byte code, Class<?> cls) {
        int errCode = 9999;
        try {
            Field[] fields = cls.getDeclaredFields();
            for (Field field : fields) {

                DKValue annotation = field.getAnnotation(DKValue.class);
                // The first match wins; within each group the byte values are distinct, so field
                // order does not change the result.
                if (null != annotation
                    && field.get(cls).equals(code)) {
                    errCode = Integer.parseInt(annotation.value());
                    break;
                }
            }

        } catch (IllegalAccessException e) {
            LogUtils.e("getErrcode", e);
        }
        return errCode;
    }

}
