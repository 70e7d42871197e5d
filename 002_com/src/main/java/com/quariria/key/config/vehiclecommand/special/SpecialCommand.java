/*
 * Maps integer command codes to per-version command strings. Each public static int constant
 * carries a DKValues annotation with one DKValue per protocol version. getValue scans the declared
 * fields by reflection for the constant whose value equals the requested code and picks a string
 * by version, falling back when no exact match exists. getCommandWord then parses the first two
 * characters of that string as base 16.
 */
package com.quariria.key.config.vehiclecommand.special;

import android.text.TextUtils;

import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.config.vehiclecommand.annotation.DKValue;
import com.quariria.key.config.vehiclecommand.annotation.DKValues;

import java.lang.reflect.Field;

public class SpecialCommand {
    /**
     * Two versions: version 0 (the DKValue default) gives "500100" and version 1 gives "F5";
     * asking for any other version falls back to "500100".
     */
    @DKValues(values = {@DKValue("500100"), @DKValue(version = 1, value = "F5")}, description = "车辆激活绑定")
    public static final int CAR_ACTIVATE_BIND = 1355;
    @DKValues(values = {@DKValue("500101"), @DKValue(version = 1, value = "F6")}, description = "车辆激活验签")
    public static final int CAR_ACTIVATE_VERIFY = 1356;

    @DKValues(values = @DKValue("510100"), description = "蓝牙校准")
    public static final int SET_BLE_CALIBRATION = 1400;
    @DKValues(values = @DKValue("520100"), description = "个性化设置")
    public static final int SET_PERSONALIZATION = 1401;
    @DKValues(values = @DKValue("530100"), description = "请求配置信息")
    public static final int GET_BLE_CONFIG = 1402;
    @DKValues(values = @DKValue("540100"), description = "用户登录信息(多模块校准数据)上传")
    public static final int SET_LOGIN_SESSION = 1403;
    @DKValues(values = @DKValue("550100"), description = "恢复出厂设置")
    public static final int RESET = 1404;
    @DKValues(values = @DKValue("560100"), description = "下线检测启动")
    public static final int OFFLINE_CHECK_START = 1405;
    @DKValues(values = @DKValue("560101"), description = "下线检测停止")
    public static final int OFFLINE_CHECK_STOP = 1406;
    @DKValues(values = @DKValue("570100"), description = "STB唤醒")
    public static final int STB_WAKE_UP = 1407;
    @DKValues(values = @DKValue("580100"), description = "单模块校准-左车门门把手正前方5m")
    public static final int SET_CALIBRATION_LEFT_DOOR_5M = 1408;
    @DKValues(values = @DKValue("590100"), description = "单模块校准-左侧前车门外表面10cm")
    public static final int SET_CALIBRATION_LEFT_DOOR_OUT_10CM = 1409;
    @DKValues(values = @DKValue("600100"), description = "单模块校准-左侧前车门内表面10cm")
    public static final int SET_CALIBRATION_LEFT_DOOR_IN_10CM = 1410;
    @DKValues(values = @DKValue("610100"), description = "批准钥匙列表同步")
    public static final int APPROVED_KEY_LIST_SYNC = 1411;
    @DKValues(values = @DKValue("620100"), description = "自动泊车更新指令")
    public static final int Piloted_PARKING_UPDATE = 1412;
    @DKValues(values = @DKValue("630100"), description = "单模块校准-取消校准")
    public static final int SET_CALIBRATION_CANCEL = 1413;
    @DKValues(values = @DKValue(version = 1, value = "C5"), description = "PKI激活指令")
    public static final int PKI_ACTIVATE = 1414;

    /**
     * Returns the chosen string, or an empty string when no annotated constant holds commandCode.
     */
    public static String getValue(int commandCode, int version) {
        String value = "";
        // getDeclaredFields also returns fields without DKValues; the null check below skips them.
        Field[] fields = SpecialCommand.class.getDeclaredFields();
        try {
            for (Field field : fields) {
                DKValues command = field.getAnnotation(DKValues.class);
                // For a static field, field.get ignores its argument; the boxed Integer is
                // compared with equals against the autoboxed code.
                if (null != command && field.get(SpecialCommand.class).equals(commandCode)) {
                    DKValue[] values = command.values();
                    for (DKValue valueItem : values) {
                        // First choice: the entry whose version equals the requested one.
                        if (valueItem.version() == version) {
                            value = valueItem.value();
                            break;
                        }
                    }

                    // An exact match with an empty value also falls through here, since emptiness
                    // is tested rather than whether a match was found; the second choice is the
                    // version-0 entry.
                    if (TextUtils.isEmpty(value)) {
                        for (DKValue valueItem : values) {
                            if (valueItem.version() == 0) {
                                value = valueItem.value();
                                break;
                            }
                        }
                    }

                    // Last resort is the first entry, whatever its version. Example: PKI_ACTIVATE
                    // asked for version 0 finds no version-0 entry, so it gets values[0], "C5".
                    if (TextUtils.isEmpty(value) && values.length > 0) {
                        value = values[0].value();
                    }

                }
            }
        } catch (IllegalAccessException e) {
            // On a reflection failure the string found so far, possibly empty, is returned.
            LogUtils.e(SpecialCommand.class, e);
        }

        return value;
    }

    /**
     * Parses the first two characters as base 16: "500100" gives 0x50 = 80 and "F5" gives 0xF5 =
     * 245. It returns 0 for an empty or one-character string or when parsing fails.
     */
    public static int getCommandWord(int commandCode, int version) {
        int result = 0;
        try {
            String value = getValue(commandCode, version);
            if (TextUtils.isEmpty(value)) {
                return result;
            }

            if (value.length() >= 2) {
                result = Integer.parseInt(value.substring(0, 2), 16);
            }
        } catch (Exception e) {
            // A NumberFormatException from non-hex characters lands here and leaves result at 0.
            LogUtils.e(SpecialCommand.class, e);
        }

        return result;
    }
}
