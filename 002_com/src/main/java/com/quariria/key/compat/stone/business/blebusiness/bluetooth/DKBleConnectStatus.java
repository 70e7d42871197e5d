/*
 * Plain int codes for the states of a BLE link: DKBluetooth keeps one as its connection state, and
 * DKBleManager reports connected, disconnected or failed through its callback.
 */
package com.quariria.key.compat.stone.business.blebusiness.bluetooth;

/*
 * 蓝牙连接状态
 *
 * 正在连接状态用来区别133错误码的重连处理
 */
public class DKBleConnectStatus {

    public static final int DK_BLE_STATE_DISCONNECTED = 1;    // 断开连接状态

    public static final int DK_BLE_STATE_CONNECTING = 2;      // 正在连接状态
    public static final int DK_BLE_STATE_CONNECTED = 3;       // 已经连接状态
    public static final int DK_BLE_STATE_FAILED = 4;          // 连接失败
}
