/*
 * Turns the activation-state check into the key-enabled listener's code: success with enabled
 * gives 0, success with not enabled gives 1, and a failed check forwards its exception unchanged.
 */
package com.quariria.key.business.activation;

import com.quariria.key.exception.QuaririaException;

final class ActivateEnabledStateCallback extends ActivateHelper.ResultCallback {
    private VehicleActivator outer;

    ActivateEnabledStateCallback(VehicleActivator outer) {
        this.outer = outer;
    }

    @Override
    public void onStateChecked(boolean success, boolean enabled, QuaririaException exception) {
        if (success) {
            int state = enabled ? 0 : 1;
            outer.callbackHub.getKeyEnabledListener().onSuccess(state);
        } else {
            outer.callbackHub.getKeyEnabledListener().onError(exception);
        }
    }
}
