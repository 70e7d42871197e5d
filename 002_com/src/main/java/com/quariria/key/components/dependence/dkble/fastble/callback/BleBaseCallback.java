package com.quariria.key.components.dependence.dkble.fastble.callback;

/**
 * 所有BLE操作回调（读、写、通知、指示、MTU、RSSI）的基类，BleManager在主线程回调它们.
 */
public abstract class BleBaseCallback {
}
