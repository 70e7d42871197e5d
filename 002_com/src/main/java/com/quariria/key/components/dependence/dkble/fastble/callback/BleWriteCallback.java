/*
 * Abstract listener for writes; success reports the current and total counts plus the bytes just
 * written, and failure reports a BleException.
 */
package com.quariria.key.components.dependence.dkble.fastble.callback;

import com.quariria.key.components.dependence.dkble.fastble.exception.BleException;

public abstract class BleWriteCallback extends BleBaseCallback {

    // write success
    public abstract void onWriteSuccess(int current, int total, byte[] justWrite);

    // write failed
    public abstract void onWriteFailure(BleException exception);

}
