/*
 * Integer result codes for connection, notify or indicate, write, receive and MTU outcomes. Groups
 * are spaced by 16, and success and failure in a group differ by one.
 */
package com.quariria.key.compat.stone.business.blebusiness.bluetooth.model;

public class DKBleResultCode {
    // 链接成功
    public static final int BLE_CONNECT_SUCCEED = 1;
    // 连接失败
    public static final int BLE_CONNECT_FAILED = 2;
    // 连接断开
    public static final int BLE_DISCONNECTED = 3;
    // notify或indicate 设置成功
    public static final int BLE_NOTIFY_OR_INDICATE_SUCCEED = 17;
    // notify或indicate 设置失败
    public static final int BLE_NOTIFY_OR_INDICATE_FAILED = 18;
    // 写成功
    public static final int BLE_WRITE_SUCCEED = 33;
    // 写失败
    public static final int BLE_WRITE_FAILED = 34;
    // 收到数据
    public static final int BLE_RECEIVE_DATA = 49;
    //设置MTU成功
    public static final int BLE_SET_MTU_SUCCEED = 65;
    //设置MTU失败
    public static final int BLE_SET_MTU_FAILED = 66;
}
