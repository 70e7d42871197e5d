/*
 * Filters Bluetooth broadcasts down to those carrying both a device and a non-empty action, and
 * hands each one to the BleConnectManager singleton.
 */
package com.quariria.key.ble.receiver;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.RequiresApi;

import com.quariria.key.ble.BleConnectManager;

/**
 * Forwards any broadcast carrying a device and an action to BleConnectManager; the paused flag is
 * stored but never checked here.
 */
public final class BleStateReceiver extends BroadcastReceiver {

    private boolean paused = false;

    public final boolean getPaused() {
        return paused;
    }

    public final void setPaused(boolean paused) {
        this.paused = paused;
    }

    /**
     * The annotation limits onReceive to API level 19 and above for lint checks.
     */
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    @Override
    public final void onReceive(Context context, Intent intent) {
        if (context == null || intent == null) return;
        BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
        String action = intent.getAction();
        if (null == device || TextUtils.isEmpty(action)) return;

        // The receiver passes itself together with the device, the action and the full intent, so
        // the handler sees the original extras too.
        BleConnectManager.getInstance().handoutPairBroadcast(this, device, action, intent);
    }
}
