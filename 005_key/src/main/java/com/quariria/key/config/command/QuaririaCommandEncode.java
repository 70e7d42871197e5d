/*
 * Integer codes for remote vehicle commands: central locking, windows, sunroof, trunk, horn,
 * flashers, the charging-gun lock, power and piloted parking. Paired actions take adjacent values,
 * with the lock, close, stop or off action on the lower number. The class holds only these public
 * static final constants.
 */
package com.quariria.key.config.command;

public class QuaririaCommandEncode {

    //上锁
    public static final int CENTRAL_LOCK = 1;
    //解锁
    public static final int CENTRAL_UNLOCK = 2;
    //关闭车窗
    public static final int ALL_WINDOWS_CLOSE = 3;
    //打开车窗
    public static final int ALL_WINDOWS_OPEN = 4;
    //关闭天窗
    public static final int SUNROOF_CLOSE = 5;
    //打开天窗
    public static final int SUNROOF_OPEN = 6;
    //关闭后备箱
    public static final int TRUNK_CLOSE = 7;
    //打开后备箱
    public static final int TRUNK_OPEN = 8;
    // 鸣笛停止
    public static final int HONK_STOP = 9;
    // 鸣笛开始
    public static final int HONK_START = 10;
    // 闪灯停止
    public static final int FLASHER_STOP = 11;
    // 闪灯开始
    public static final int FLASHER_START = 12;
    // 打开电子锁充电枪
    public static final int CHARGING_GUN_UNLOCK = 13;
    // 断电
    public static final int POWER_OFF = 17;
    // 上电
    public static final int POWER_ON = 18;
    //泊入
    public static final int PILOTED_PARKING_IN = 19;
    // 泊出
    public static final int PILOTED_PARKING_OUT = 20;

}
