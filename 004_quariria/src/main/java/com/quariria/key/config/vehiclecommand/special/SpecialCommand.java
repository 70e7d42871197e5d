/*
 * Defines fixed command encodes as int constants, each annotated with DKValues that pair a value
 * string with a command version. getValue finds the constant equal to an encode by reflection and
 * picks the value for the requested version. getCommandWord turns the first two characters of that
 * value into a hex byte. Encodes are compared by value, so a lookup is unambiguous only while the
 * constants stay distinct.
 */
package com.quariria.key.config.vehiclecommand.special;

import android.text.TextUtils;

import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.config.vehiclecommand.annotation.DKValue;
import com.quariria.key.config.vehiclecommand.annotation.DKValues;

import java.lang.reflect.Field;

/**
 * 约定特定的指令
 */
public class SpecialCommand {
    /**
     * A constant with more than one DKValue carries one value string per version, and getValue
     * chooses among them, so supporting a new version means adding a DKValue here rather than a
     * new constant.
     */
    @DKValues(values = {@DKValue(value = "500100"), @DKValue(value = "F5", version = 1)}, description = "车辆激活绑定")
    public static final int CAR_ACTIVATE_BIND = 0x54B;
    @DKValues(values = {@DKValue(value = "500101"), @DKValue(value = "F6", version = 1)}, description = "车辆激活验签")
    public static final int CAR_ACTIVATE_VERIFY = 0x54C;
    @DKValues(values = {@DKValue(value = "510100")}, description = "蓝牙校准")
    public static final int SET_BLE_CALIBRATION = 0x578;
    @DKValues(values = {@DKValue(value = "520100")}, description = "个性化设置")
    public static final int SET_PERSONALIZATION = 0x579;
    @DKValues(values = {@DKValue(value = "530100")}, description = "请求配置信息")
    public static final int GET_BLE_CONFIG = 0x57A;
    @DKValues(values = {@DKValue(value = "540100")}, description = "用户登录信息(多模块校准数据)上传")
    public static final int SET_LOGIN_SESSION = 0x57B;
    @DKValues(values = {@DKValue(value = "550100")}, description = "恢复出厂设置")
    public static final int RESET = 0x57C;
    @DKValues(values = {@DKValue(value = "560100")}, description = "下线检测启动")
    public static final int OFFLINE_CHECK_START = 0x57D;
    @DKValues(values = {@DKValue(value = "560101")}, description = "下线检测停止")
    public static final int OFFLINE_CHECK_STOP = 0x57E;
    @DKValues(values = {@DKValue(value = "570100")}, description = "STB唤醒")
    public static final int STB_WAKE_UP = 0x57F;
    @DKValues(values = {@DKValue(value = "580100")}, description = "单模块校准-左车门门把手正前方5m")
    public static final int SET_CALIBRATION_LEFT_DOOR_5M = 0x580;
    @DKValues(values = {@DKValue(value = "590100")}, description = "单模块校准-左侧前车门外表面10cm")
    public static final int SET_CALIBRATION_LEFT_DOOR_OUT_10CM = 0x581;
    @DKValues(values = {@DKValue(value = "600100")}, description = "单模块校准-左侧前车门内表面10cm")
    public static final int SET_CALIBRATION_LEFT_DOOR_IN_10CM = 0x582;
    @DKValues(values = {@DKValue(value = "610100")}, description = "批准钥匙列表同步")
    public static final int APPROVED_KEY_LIST_SYNC = 0x583;
    @DKValues(values = {@DKValue(value = "620100")}, description = "自动泊车更新指令")
    public static final int Piloted_PARKING_UPDATE = 0x584;
    @DKValues(values = {@DKValue(value = "630100")}, description = "单模块校准-取消校准")
    public static final int SET_CALIBRATION_CANCEL = 0x585;

    /**
     * Only a version-1 entry is listed, so getValue returns "C5" for every commandVersion, through
     * its first-entry fallback.
     */
    @DKValues(values = {@DKValue(value = "C5", version = 1)}, description = "PKI激活指令")
    public static final int PKI_ACTIVATE = 0x586;

    /**
     * Scans every declared field, skipping those without DKValues, and compares each field's boxed
     * int value with encode. Example: CAR_ACTIVATE_BIND with commandVersion 1 gives "F5"; with a
     * version that no entry lists, a version-0 entry is taken if present, otherwise the first
     * entry "500100". An encode matching no constant returns the empty string.
     */
    public static String getValue(int encode, int commandVersion) {
        String value = "";
        Field[] fields = SpecialCommand.class.getDeclaredFields();
        try {
            // Every matching field is processed and the last one wins; the encodes are distinct,
            // so at most one field matches.
            for (Field field : fields) {
                DKValues dkValues = field.getAnnotation(DKValues.class);
                if (dkValues != null && field.get(SpecialCommand.class).equals(encode)) {
                    DKValue[] dkValueArr = dkValues.values();
                    int length = dkValueArr.length;
                    for (int i = 0; i < length; i++) {
                        DKValue dkValue = dkValueArr[i];
                        if (dkValue.version() == commandVersion) {
                            value = dkValue.value();
                            break;
                        }
                    }
                    // Second pass: a version-0 entry serves as the default when no entry carries
                    // the requested version.
                    if (TextUtils.isEmpty(value)) {
                        length = dkValueArr.length;
                        for (int i = 0; i < length; i++) {
                            DKValue dkValue = dkValueArr[i];
                            if (dkValue.version() == 0) {
                                value = dkValue.value();
                                break;
                            }
                        }
                    }
                    // Last fallback: the first listed entry is used when neither the requested
                    // version nor version 0 is present.
                    if (TextUtils.isEmpty(value) && dkValueArr.length > 0) {
                        value = dkValueArr[0].value();
                    }
                }
            }
        } catch (IllegalAccessException e) {
            LogUtils.e(SpecialCommand.class, e);
        }
        return value;
    }

    /**
     * Parses the first two characters of the chosen value as hexadecimal: "F5" gives 245, and
     * "500100" gives "50", which is 80. An empty or one-character value gives 0, and a non-hex
     * prefix is logged and also gives 0.
     */
    public static int getCommandWord(int encode, int commandVersion) {
        int value = 0;
        try {
            String valueStr = getValue(encode, commandVersion);
            if (TextUtils.isEmpty(valueStr)) {
                return value;
            }
            if (valueStr.length() >= 2) {
                value = Integer.parseInt(valueStr.substring(0, 2), 16);
            }
        } catch (Exception e) {
            LogUtils.e(SpecialCommand.class, e);
        }
        return value;
    }
}
