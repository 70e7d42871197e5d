/*
 * Extends Android's BluetoothGattCallback, so one object can receive the platform's GATT events
 * and also declares four connection lifecycle hooks: start, failure, success and disconnect.
 * Concrete subclasses must implement all four.
 */
package com.quariria.key.components.dependence.dkble.fastble.callback;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.os.Build;

import com.quariria.key.components.dependence.dkble.fastble.data.BleDevice;
import com.quariria.key.components.dependence.dkble.fastble.exception.BleException;

/**
 * JELLY_BEAN_MR2 is API level 18, the level that introduced the BluetoothGattCallback APIs this
 * class builds on.
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public abstract class BleGattCallback extends BluetoothGattCallback {

    // start connect
    public abstract void onStartConnect();

    // connect failed
    public abstract void onConnectFail(BleDevice bleDevice, BleException exception);

    // connect successful
    public abstract void onConnectSuccess(BleDevice bleDevice, BluetoothGatt gatt, int status);

    // disconnect
    public abstract void onDisConnected(boolean isActiveDisConnected, BleDevice device,
                                        BluetoothGatt gatt, int status);
}
