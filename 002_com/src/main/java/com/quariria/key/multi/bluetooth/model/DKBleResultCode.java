/*
 * Result codes whose high hex digit names the operation (0 connect, 1 notify or indicate, 2 write,
 * 3 received data, 4 MTU) and whose low digit 1 means success and 2 failure; 0x03 marks
 * disconnection.
 */
package com.quariria.key.multi.bluetooth.model;

public class DKBleResultCode {

    public static final int BLE_CONNECT_SUCCEED = 0x01;
    public static final int BLE_CONNECT_FAILED = 0x02;
    public static final int BLE_DISCONNECTED = 0x03;

    public static final int BLE_NOTIFY_OR_INDICATE_SUCCEED = 0x11;
    public static final int BLE_NOTIFY_OR_INDICATE_FAILED = 0x12;

    public static final int BLE_WRITE_SUCCEED = 0x21;
    public static final int BLE_WRITE_FAILED = 0x22;

    public static final int BLE_RECEIVE_DATA = 0x31;

    public static final int BLE_SET_MTU_SUCCEED = 0x41;
    public static final int BLE_SET_MTU_FAILED = 0x42;
}
