/*
 * Handles the result of the activation verification, which is the last activation step. Every
 * result is reported to analytics and the vehicle connection is forcibly closed. A failure is
 * reported at once. A success starts a delayed task with this object as its callback, so success
 * is reported only when that task times out.
 */
package com.quariria.key.business.activation;

import com.quariria.key.business.DelayedTask;
import com.quariria.key.business.vehicle.VehicleConnectionPool;
import com.quariria.key.components.dependence.analytics.report.AnalyticsReporter;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.exception.QuaririaException;

final class FirstStepAuthCallback extends ActivateHelper.ResultCallback implements DelayedTask.Callback2 {
    private VehicleActivator outer;
    private String vin;

    FirstStepAuthCallback(VehicleActivator outer, String vin) {
        this.outer = outer;
        this.vin = vin;
    }

    @Override
    public void onVerifyResult(boolean isSuccess, QuaririaException exception) {
        // The error code and message are read only on failure, so a failed result needs a non-null
        // exception.
        AnalyticsReporter.getInstance().reportResult("001014003", vin,
                isSuccess ? "1" : "0",
                isSuccess ? "" : String.valueOf(exception.getErrorCode()),
                isSuccess ? "下载真实钥匙成功，车辆激活成功了～" : exception.getErrorMsg());
        if (isSuccess) {
            LogUtils.d("VehicleActivator", "车辆激活成功了~");
            VehicleConnectionPool.getInstance().get(vin).forceDisconnect(vin);
            // The task is stored on the activator so release() can wake it early; onTimeout clears
            // the field again afterwards.
            outer.delayedTask = new DelayedTask();
            outer.delayedTask.setCallback(this);
            outer.delayedTask.start();
        } else {
            VehicleConnectionPool.getInstance().get(vin).forceDisconnect(vin);
            outer.reportFailure(exception);
        }
    }


    @Override
    public void onTimeout() {
        LogUtils.i("VehicleActivator", "ActivateConnectListener onDisConnectResult onSuccess");
        outer.resultCallback.onSuccess();
        outer.delayedTask = null;
    }
}
