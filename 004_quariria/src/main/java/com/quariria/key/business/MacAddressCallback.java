/*
 * Callback handed to VehicleMacCache after a borrowed key is stored; it only logs whether the MAC
 * address lookup succeeded or failed and informs nothing else.
 */
package com.quariria.key.business;

import com.quariria.key.callback.QuaririaCallback;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.exception.QuaririaException;

final class MacAddressCallback implements QuaririaCallback {

    @Override
    public void onSuccess() {
        LogUtils.i(this, "mac address request success");
    }

    @Override
    public void onError(QuaririaException e) {
        LogUtils.i(this, "mac address request failure");
    }
}
