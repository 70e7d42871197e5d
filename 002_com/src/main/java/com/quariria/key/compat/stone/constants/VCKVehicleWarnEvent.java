/*
 * Defines integer codes for vehicle warning events, running from 0 to 7. FAIL and SBM_FAILURE both
 * equal 0, so a receiver cannot tell them apart by value, and a switch statement can use only one
 * of them as a case label.
 */
package com.quariria.key.compat.stone.constants;

public class VCKVehicleWarnEvent {

    //车外发送下车命令失败
    public static final int FAIL = 0;
    //车主未锁车
    public static final int UN_DOOR_LOCKED = 1;
    //车门未关闭
    public static final int UN_DOOR_CLOSED = 2;
    //后备箱未关闭
    public static final int UN_BACKDOOR_CLOSED = 3;
    //天窗未关闭
    public static final int UN_SKYLIGHT_CLOSED = 4;
    //车窗未关闭
    public static final int UN_WINDOWS_CLOSED = 5;
    //钥匙电池未给车辆供电
    public static final int POWER_FAILURE = 6;
    //前备箱未关闭
    public static final int UN_FRONTHATCH_CLOSE = 7;
    //安全监控未激活
    public static final int SBM_FAILURE = 0;
}
