/*
 * Receives the result of the vehicle info request started alongside the device-CSR download and
 * only logs it, so neither outcome affects the certificate flow.
 */
package com.quariria.key.certificate;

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
