package com.quariria.key.components.dependence.dkble.fastble.callback;

import com.quariria.key.components.dependence.dkble.fastble.exception.BleException;

/**
 * @apiNote 监听gatt指令
 */

public abstract class BleNotifyCallback extends BleBaseCallback {

    // notify success
    public abstract void onNotifySuccess();

    // notify failed
    public abstract void onNotifyFailure(BleException exception);

    // notify data
    public abstract void onCharacteristicChanged(byte[] data);
}
