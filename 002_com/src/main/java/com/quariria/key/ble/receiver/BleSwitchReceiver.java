/*
 * Listens for Bluetooth adapter state broadcasts and logs every state. Only the fully-off state is
 * passed on, to BleConnectManager.onBluetoothOff. The registered flag belongs to whoever registers
 * this receiver; nothing in this class changes it.
 */
package com.quariria.key.ble.receiver;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.quariria.key.ble.BleConnectManager;
import com.quariria.key.components.implementation.log.LogUtils;

public class BleSwitchReceiver extends BroadcastReceiver {

    /**
     * Set by the registering code to track registration; onReceive neither reads nor changes it.
     */
    private boolean registered = false;

    public boolean isRegistered() {
        return registered;
    }

    public void setRegistered(boolean registered) {
        this.registered = registered;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (null == context || null == intent) {
            return;
        }
        String action = intent.getAction();
        LogUtils.d(BleSwitchReceiver.class, "action:" + action);
        if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
            // Defaults to 0 when the extra is missing; 0 matches none of the four cases, so
            // nothing happens.
            int blueState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0);
            switch (blueState) {
                case BluetoothAdapter.STATE_TURNING_ON:
                    LogUtils.d(BleSwitchReceiver.class, "blueState: STATE_TURNING_ON");
                    break;
                case BluetoothAdapter.STATE_ON:
                    LogUtils.d(BleSwitchReceiver.class, "blueState: STATE_ON");
                    break;
                case BluetoothAdapter.STATE_TURNING_OFF:
                    LogUtils.d(BleSwitchReceiver.class, "blueState: STATE_TURNING_OFF");
                    break;
                case BluetoothAdapter.STATE_OFF:
                    LogUtils.d(BleSwitchReceiver.class, "blueState: STATE_OFF");
                    // Only this state triggers action, so the connection manager hears nothing
                    // while the adapter is still turning off.
                    BleConnectManager.getInstance().onBluetoothOff();
                    break;
            }
        }
    }
}
