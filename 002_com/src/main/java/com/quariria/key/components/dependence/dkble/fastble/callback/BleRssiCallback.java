/*
 * Abstract listener for reading signal strength, reporting the RSSI as an int on success or a
 * BleException on failure.
 */
package com.quariria.key.components.dependence.dkble.fastble.callback;

import com.quariria.key.components.dependence.dkble.fastble.exception.BleException;

public abstract class BleRssiCallback extends BleBaseCallback {

    //读取rssi失败
    public abstract void onRssiFailure(BleException exception);

    //读取rssi成功
    public abstract void onRssiSuccess(int rssi);

}
