/*
 * Enables notifications or indications on one GATT characteristic. It finds the service and the
 * characteristic by UUID string, turns on local delivery with setCharacteristicNotification, and
 * writes the enable value to the characteristic's configuration descriptor. The callback gets
 * false when the GATT object is missing or the descriptor write cannot be started. No success
 * result is reported from here.
 */
package com.quariria.key.multi.bluetooth.notify;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;

import androidx.annotation.NonNull;

import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.multi.bluetooth.callback.IBleManagerCallback;

import java.util.UUID;

/**
 * description：通知打开帮助类
 */

public class DKNotifyHelper {
    /**
     * Standard UUID of the Client Characteristic Configuration descriptor, which the peer reads to
     * decide whether to push notifications or indications.
     */
    private static final String CLIENT_CHARACTERISTIC_CONFIG = "00002902-0000-1000-8000-00805f9b34fb";


    /**
     * 初始化蓝牙通知
     */
    public void openBleNotify(BluetoothGatt mBluetoothGatt, String serviceUUID, String notifyUUID, @NonNull IBleManagerCallback bleCallback) {
        // A missing connection is reported as a failed notify, while an absent service or
        // characteristic below is only logged.
        if (mBluetoothGatt == null) {
            bleCallback.onNotifyResult(false);
            return;
        }
        // UUID.fromString throws IllegalArgumentException unless serviceUUID is in the 8-4-4-4-12
        // hex form, so callers must pass a well-formed string.
        BluetoothGattService gattService = mBluetoothGatt.getService(UUID.fromString(serviceUUID));
        if (gattService == null) {
            LogUtils.e(this, "open notify service is null");
            return;
        }
        // 通知的Characteristic
        BluetoothGattCharacteristic notify = gattService.getCharacteristic(UUID.fromString(notifyUUID));
        if (notify == null) {
            LogUtils.e(this, "open notify characteristic is null");
            return;
        }
        // Properties is a bit mask, and notify is checked first. A characteristic that supports
        // both therefore gets notifications rather than indications. With neither bit set, nothing
        // is enabled and no result is reported.
        int property = notify.getProperties();

        if ((property & BluetoothGattCharacteristic.PROPERTY_NOTIFY) > 0) {
            LogUtils.i(this, "通知类型 notify");
            mBluetoothGatt.setCharacteristicNotification(notify, true);
            BluetoothGattDescriptor descriptor = notify.getDescriptor(UUID.fromString(CLIENT_CHARACTERISTIC_CONFIG));
            descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            // writeDescriptor returning true only means the request was started, and the
            // descriptor write finishes later in the GATT stack. False means the stack refused to
            // start it.
            if (!mBluetoothGatt.writeDescriptor(descriptor)) {
                bleCallback.onNotifyResult(false);
                LogUtils.i(this, "通知打开失败");
            }
        } else if ((property & BluetoothGattCharacteristic.PROPERTY_INDICATE) > 0) {
            LogUtils.i(this, "通知类型 indicate");
            mBluetoothGatt.setCharacteristicNotification(notify, true);
            BluetoothGattDescriptor descriptor = notify.getDescriptor(UUID.fromString(CLIENT_CHARACTERISTIC_CONFIG));
            descriptor.setValue(BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
            if (!mBluetoothGatt.writeDescriptor(descriptor)) {
                bleCallback.onNotifyResult(false);
                LogUtils.i(this, "通知打开失败");
            }
        }
    }
}
