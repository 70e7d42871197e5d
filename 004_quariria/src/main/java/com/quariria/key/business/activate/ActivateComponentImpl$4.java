package com.quariria.key.business.activate;

import com.quariria.key.business.ActivateDisconnectThread;
import com.quariria.key.business.VehicleConnector;
import com.quariria.key.business.registry.BusinessRegistryE;
import com.quariria.key.components.dependence.analytics.AnalyticsReporter;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.exception.QuaririaException;

/**
 * Handles the verify result: success forces a disconnect and waits for it before reporting
 * success; failure disconnects and reports the error.
 */
final class ActivateComponentImpl$4 extends ActivateComponent.ActivateResultListener implements ActivateDisconnectThread.ActivateConnectListener {
    private String vin;
    private ActivateComponentImpl activateComponentImpl;

    ActivateComponentImpl$4(ActivateComponentImpl activateComponentImpl, String vin) {
        this.activateComponentImpl = activateComponentImpl;
        this.vin = vin;
    }

    @Override
    public final void onVerifyResult(boolean success, QuaririaException quaririaException) {
        AnalyticsReporter.getInstance().reportVehicleState("001014003", this.vin, success ? "1" : "0", success ? "" : String.valueOf(quaririaException.getErrorCode()), success ? "下载真实钥匙成功，车辆激活成功了～" : quaririaException.getErrorMsg());
        if (success) {
            LogUtils.d("VehicleActivator", "车辆激活成功了~");
            ((VehicleConnector) BusinessRegistryE.getAll().get(this.vin)).forceDisconnect(this.vin);
            this.activateComponentImpl.connectionThread = new ActivateDisconnectThread();
            this.activateComponentImpl.connectionThread.setListener(this);
            this.activateComponentImpl.connectionThread.start();
            return;
        }
        ((VehicleConnector) BusinessRegistryE.getAll().get(this.vin)).forceDisconnect(this.vin);
        this.activateComponentImpl.onActivateFail(quaririaException);
    }

    @Override
    public final void onDisConnectResult() {
        LogUtils.i("VehicleActivator", "ActivateConnectListener onDisConnectResult onSuccess");
        this.activateComponentImpl.resultCallback.onSuccess();
        // Cleared after reporting, so a later release() finds no thread to cancel.
        this.activateComponentImpl.connectionThread = null;
    }
}
