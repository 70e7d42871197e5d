/*
 * Abstract listener for a characteristic read, receiving either the bytes read or a BleException
 * describing the failure.
 */
package com.quariria.key.components.dependence.dkble.fastble.callback;

import com.quariria.key.components.dependence.dkble.fastble.exception.BleException;

public abstract class BleReadCallback extends BleBaseCallback {

    // read success
    public abstract void onReadSuccess(byte[] data);

    // read failed
    public abstract void onReadFailure(BleException exception);
}
