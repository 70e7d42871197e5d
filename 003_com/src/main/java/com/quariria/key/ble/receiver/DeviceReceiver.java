/*
 * Forwards Bluetooth device broadcasts to BleConnectManager. A broadcast is dropped when the
 * context or intent is null, when the intent has no BluetoothDevice.EXTRA_DEVICE extra, or when
 * its action is empty. Otherwise the receiver passes itself, the device, the action and the full
 * intent to handoutPairBroadcast.
 */
package com.quariria.key.ble.receiver;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import androidx.annotation.RequiresApi;

import com.quariria.key.ble.BleConnectManager;

public final class DeviceReceiver extends BroadcastReceiver {
    private boolean enabled = false;

    public DeviceReceiver() {
    }

    public final boolean isEnabled() {
        return this.enabled;
    }

    public final void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    @RequiresApi(19)
    public final void onReceive(Context context, Intent intent) {
        if (context != null && intent != null) {
            BluetoothDevice device = (BluetoothDevice) intent.getParcelableExtra("android.bluetooth.device.extra.DEVICE");
            String action = intent.getAction();
            if (device != null && !TextUtils.isEmpty(action)) {
                BleConnectManager.getInstance().handoutPairBroadcast(this, device, action, intent);
            }
        }
    }
}
