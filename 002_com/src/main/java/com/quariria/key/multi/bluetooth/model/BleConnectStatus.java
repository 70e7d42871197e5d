/*
 * Source-retained @IntDef listing six connection states, 0 to 5, so lint can flag int values
 * outside this set wherever the annotation is applied; nothing of it remains at runtime.
 */
package com.quariria.key.multi.bluetooth.model;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@IntDef({BleConnectStatus.DK_BLE_STATE_NONE, BleConnectStatus.DK_BLE_STATE_SCANNING, BleConnectStatus.DK_BLE_STATE_DISCONNECTED, BleConnectStatus.DK_BLE_STATE_CONNECTING, BleConnectStatus.DK_BLE_STATE_CONNECTED, BleConnectStatus.DK_BLE_STATE_FAILED})
@Retention(RetentionPolicy.SOURCE)
public @interface BleConnectStatus {

    int DK_BLE_STATE_NONE = 0;
    int DK_BLE_STATE_SCANNING = 1;
    int DK_BLE_STATE_DISCONNECTED = 2;
    int DK_BLE_STATE_CONNECTING = 3;
    int DK_BLE_STATE_CONNECTED = 4;
    int DK_BLE_STATE_FAILED = 5;
}
