/*
 * Abstract listener for an MTU change request, reporting either a BleException on failure or the
 * new MTU value.
 */
package com.quariria.key.components.dependence.dkble.fastble.callback;

import com.quariria.key.components.dependence.dkble.fastble.exception.BleException;

public abstract class BleMtuChangedCallback extends BleBaseCallback {

    // set mtu failed
    public abstract void onSetMTUFailure(BleException exception);

    // on mtu changed
    public abstract void onMtuChanged(int mtu);
}
