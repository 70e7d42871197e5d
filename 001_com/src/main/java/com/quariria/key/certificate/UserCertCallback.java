/*
 * Passes the device-CSR download result, success or error, through to the caller callback held by
 * its SeRootCheckListener.
 */
package com.quariria.key.certificate;

import com.quariria.key.callback.QuaririaCallback;
import com.quariria.key.exception.QuaririaException;

final class UserCertCallback implements QuaririaCallback {
    private SeRootCheckListener outer;

    UserCertCallback(SeRootCheckListener outer) {
        this.outer = outer;
    }

    @Override
    public void onSuccess() {
        outer.callback.onSuccess();
    }

    @Override
    public void onError(QuaririaException e) {
        outer.callback.onError(e);
    }
}
