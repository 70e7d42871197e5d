/*
 * Holds the string UUIDs of one BLE GATT service and of its writable and notifying
 * characteristics, as shared constants.
 */
package com.quariria.key.multi.business.slave.model;

public class SlaveGattAttributes {

    /**
     * 从车端主服务
     */
    public static final String BLE_SERVICE_UUID = "0000ffa0-0000-1000-8000-00805f9b34fb";

    /**
     * 可写
     */
    public static final String BLE_CHARACTERISTIC_WRITE_UUID = "0000ffa1-0000-1000-8000-00805f9b34fb";

    /**
     * 可通知
     */
    public static final String BLE_CHARACTERISTIC_NOTIFY_UUID = "0000ffa2-0000-1000-8000-00805f9b34fb";

}
