/*
 * Turns on notifications or indications for one GATT characteristic. openBleNotify finds the
 * service and characteristic by UUID string, reads the characteristic's property bits to choose
 * notify or indicate, enables local delivery with setCharacteristicNotification, then writes the
 * matching value into the characteristic's configuration descriptor. The callback hears only
 * failures: a null gatt or a refused descriptor write gives onNotifyResult(false), while a missing
 * service or characteristic is only logged.
 */
package com.quariria.key.multi.bluetooth.notify;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;

import androidx.annotation.NonNull;

import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.multi.bluetooth.callback.IBleManagerCallback;

import java.util.UUID;

@SuppressLint("MissingPermission")
public class DKNotifyHelper {

    /**
     * UUID of the standard Client Characteristic Configuration descriptor (0x2902), whose value
     * tells the remote device whether to send notifications or indications.
     */
    private static final String CLIENT_CHARACTERISTIC_CONFIG = "00002902-0000-1000-8000-00805f9b34fb";


    /**
     * Both UUID strings must be valid UUID text; a descriptor write request that is accepted
     * produces no callback in this method.
     */
    public void openBleNotify(BluetoothGatt bluetoothGatt, String serviceUUID, String notifyUUID, @NonNull IBleManagerCallback notifyCallback){
        if (bluetoothGatt == null) {
            notifyCallback.onNotifyResult(false);
            return;
        }

        BluetoothGattService bluetoothGattService = bluetoothGatt.getService(UUID.fromString(serviceUUID));
        if(bluetoothGattService == null) {
            LogUtils.e(this, "open notify service is null");
            return;
        }

        BluetoothGattCharacteristic bluetoothGattCharacteristic = bluetoothGattService.getCharacteristic(UUID.fromString(notifyUUID));
        if (bluetoothGattCharacteristic == null) {
            LogUtils.e(this, "open notify characteristic is null");
            return;
        }
        int properties = bluetoothGattCharacteristic.getProperties();
        // Notify is checked first, so a characteristic with both bits set, e.g. properties 0x30,
        // gets notifications; with neither bit nothing is written and no callback is made.
        if (( properties & BluetoothGattCharacteristic.PROPERTY_NOTIFY ) > 0) {
            LogUtils.i(this,"通知类型 notify");
            // setCharacteristicNotification only enables delivery on this side; the descriptor
            // write below is what asks the remote device to start sending.
            bluetoothGatt.setCharacteristicNotification(bluetoothGattCharacteristic, true);
            BluetoothGattDescriptor descriptor = bluetoothGattCharacteristic.getDescriptor(UUID.fromString(CLIENT_CHARACTERISTIC_CONFIG));
            descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            // writeDescriptor returns false when the request could not be started, and that is
            // reported at once as a failure.
            boolean b = bluetoothGatt.writeDescriptor(descriptor);
            if (!b) {
                notifyCallback.onNotifyResult(false);
                LogUtils.i(this,"通知打开失败");
            }
        } else if ((properties & BluetoothGattCharacteristic.PROPERTY_INDICATE) > 0) {
            LogUtils.i(this,"通知类型 indicate");
            bluetoothGatt.setCharacteristicNotification(bluetoothGattCharacteristic, true);
            BluetoothGattDescriptor descriptor = bluetoothGattCharacteristic.getDescriptor(UUID.fromString(CLIENT_CHARACTERISTIC_CONFIG));
            descriptor.setValue(BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
            boolean b = bluetoothGatt.writeDescriptor(descriptor);
            if (!b) {
                notifyCallback.onNotifyResult(false);
                LogUtils.i(this,"通知打开失败");
            }
        }
    }
}
