/*
 * Fires when the delayed task that was started after the forced disconnect times out. It then
 * reports activation success through the activator's result callback, reached via the connect
 * listener.
 */
package com.quariria.key.business.activation;

import com.quariria.key.business.DelayedTask;
import com.quariria.key.components.implementation.log.LogUtils;

final class ActivateDisconnectListener implements DelayedTask.Callback2 {
    private ActivateConnectListener outer;

    ActivateDisconnectListener(ActivateConnectListener outer) {
        this.outer = outer;
    }

    @Override
    public void onTimeout() {
        LogUtils.i("VehicleActivator", "ActivateConnectListener onDisConnectResult onSuccess");
        outer.outer.resultCallback.onSuccess();
    }
}
