/*
 * Receiver for one BLE link's events: connection state changes, notification enabling, write and
 * MTU results, and incoming data.
 */
package com.quariria.key.multi.bluetooth.callback;

public interface IBleManagerCallback {

    void onConnectStateChanged(int dkBleConnectState);

    void onNotifyResult(boolean isNotifySuccess);

    void onWriteResult(boolean isWriteSuccess, byte[] data, String info);

    void onSetMtuResult(boolean isSuccess);

    void onReceiveData(byte[] data);
}
