/*
 * Base listener whose six callbacks (device found, error, property change, status change,
 * advertisement event and notification data) all do nothing, so a subclass overrides only the
 * events it handles.
 */
package com.quariria.key.compat.stone.business.ble.listener;

import com.quariria.key.business.bean.QuaririaBleDevice;
import com.quariria.key.components.dependence.dkble.fastble.data.BleDevice;

public class BleListener {


    public void onDeviceFound(QuaririaBleDevice device) {
    }

    public void onDeviceError(String info) {
    }

    public void onPropertyEvent(String propertyID, int propertyValue) {
    }

    public void onStatusChanged(int status) {
    }

    public void onDeviceEvent(String adMac, String adName) {
    }

    public void onNotifyEvent(BleDevice result, String value) {
    }
}
