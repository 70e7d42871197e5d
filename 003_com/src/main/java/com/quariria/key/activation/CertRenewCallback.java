/*
 * Bridges a certificate clear back into authentication: success reruns connectAuth with the
 * original command, and failure reports the clear's error code to the auth listener.
 */
package com.quariria.key.activation;

import com.quariria.key.callback.QuaririaCallback;
import com.quariria.key.exception.QuaririaException;

/**
 * cert renew callback
 */
final class CertRenewCallback implements QuaririaCallback {

    private AuthResponseListener parent;

    CertRenewCallback(AuthResponseListener parent) {
        this.parent = parent;
    }


    @Override
    public void onSuccess() {
        //retry connect auth
        parent.actuator.connectAuth(parent.command);
    }

    @Override
    public void onError(QuaririaException exception) {
        // Only the error code is carried over into the new exception.
        parent.actuator.listener.onError2(new QuaririaException(exception.getErrorCode()));
    }
}
