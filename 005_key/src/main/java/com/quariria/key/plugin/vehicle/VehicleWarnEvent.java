/*
 * Integer warning codes that CustomVehicleStatusInfoTransfer.getWarnItemList puts in its list; the
 * class is package-private, so only this package can name them.
 */
package com.quariria.key.plugin.vehicle;

class VehicleWarnEvent {
    //车门锁未锁
    final static int UN_DOOR_LOCKED = 1;
    //车门未关
    final static int UN_DOOR_CLOSED = 2;
    //后备箱未关
    final static int UN_TRUNK_CLOSED = 3;
    //天窗未关
    final static int UN_SKYLIGHT_CLOSED = 4;
    //车窗未关
    final static int UN_WINDOWS_CLOSED = 5;
    //车辆断电
    final static int POWER_FAILURE = 6;
    //前机舱未关
    final static int UN_HOOD_CLOSED = 7;
    //充电枪未锁
    final static int UN_CHARGER_LOCKED = 8;
}
