/*
 * Abstract listener for a GATT indicate request, with one hook for success, one for failure with a
 * BleException, and one that receives changed characteristic bytes.
 */
package com.quariria.key.components.dependence.dkble.fastble.callback;

import com.quariria.key.components.dependence.dkble.fastble.exception.BleException;

/**
 * @apiNote 监听gatt指令
 */
public abstract class BleIndicateCallback extends BleBaseCallback {

    // indicate success
    public abstract void onIndicateSuccess();

    // indicate failed
    public abstract void onIndicateFailure(BleException exception);

    public abstract void onCharacteristicChanged(byte[] data);
}
