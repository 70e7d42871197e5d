/*
 * Lists the integer command codes for remote vehicle actions, most of them paired as open/close or
 * lock/unlock, and maps a code to a display text. The codes run from 0x01 to 0x13 with gaps: 0x07,
 * 0x0E, 0x10 and 0x11 have no constant here, and CAR_SEARCH (0x0F) is declared after ENGINE_ON,
 * out of numeric order.
 */
package com.quariria.key.compat.stone.constants;

public class CmdCodeEnum {

    /**
     * 中控锁上锁
     */
    public static final int CENTRAL_LOCK = 0x01;
    /**
     * 中控锁开锁
     */
    public static final int CENTRAL_UNLOCK = 0x02;
    /**
     * 关窗
     */
    public static final int WINDOW_CLOSE = 0x03;
    /**
     * 开窗
     */
    public static final int WINDOW_OPEN = 0x04;
    /**
     * 天窗关闭
     */
    public static final int SUNROOF_LOCK = 0x05;
    /**
     * 天窗打开
     */
    public static final int SUNROOF_UNLOCK = 0x06;
    /**
     * 打开尾门
     **/
    public static final int TRUNK_UNLOCK = 0x08;
    /**
     * 鸣笛停止
     **/
    public static final int WHISTLE_STOP = 0x09;
    /**
     * 鸣笛开锁
     **/
    public static final int WHISTLE_UNLOCK = 0x0A;
    /**
     * 双闪关灯
     **/
    public static final int DOUBLE_FLASHING_LIGHT_CLOSE = 0x0B;
    /**
     * 双闪开灯
     **/
    public static final int DOUBLE_FLASHING_LIGHT_OPEN = 0x0C;
    /**
     * 解锁充电口
     **/
    public static final int CHARGING_GUN_UNLOCK = 0x0D;
    /**
     * 远程关闭发动机
     */
    public static final int ENGINE_OFF = 0x12;
    /**
     * 远程启动发动机
     **/
    public static final int ENGINE_ON = 0x13;

    /**
     * 寻车
     */
    public static final int CAR_SEARCH = 0x0F;


    /**
     * 获取车辆指令描述
     */
    public static String getDesc(int code) {
        String desc;
        // The CENTRAL_LOCK branch and the default assign the same text, so every int, known code
        // or not, gets the same description.
        switch (code) {
            case CmdCodeEnum.CENTRAL_LOCK:
                desc = "车控";
                break;
            default:
                desc = "车控";
                break;
        }
        return desc;
    }
}
