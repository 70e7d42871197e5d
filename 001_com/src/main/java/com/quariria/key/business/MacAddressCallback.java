/*
 * Callback for the vehicle info lookup that follows a borrowed key download; it only logs success
 * or failure and passes nothing on.
 */
package com.quariria.key.business;

import com.quariria.key.callback.QuaririaCallback;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.exception.QuaririaException;

final class MacAddressCallback implements QuaririaCallback {

    @Override
    public final void onSuccess() {
        LogUtils.i(this, "mac address request success");
    }

    @Override
    public final void onError(QuaririaException error) {
        LogUtils.i(this, "mac address request failure");
    }
}
