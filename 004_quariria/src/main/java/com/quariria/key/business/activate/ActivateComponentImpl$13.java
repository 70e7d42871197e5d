package com.quariria.key.business.activate;

import com.quariria.key.business.VehicleConnector;
import com.quariria.key.business.registry.BusinessRegistryE;
import com.quariria.key.components.dependence.analytics.AnalyticsReporter;
import com.quariria.key.exception.QuaririaException;

/**
 * Second step: once the vehicle accepts the auth data, verification continues with the data it
 * returned.
 */
final class ActivateComponentImpl$13 extends ActivateComponent.ActivateResultListener {
    private String vin;
    private ActivateComponentImpl activateComponentImpl;

    ActivateComponentImpl$13(ActivateComponentImpl activateComponentImpl, String vin) {
        this.activateComponentImpl = activateComponentImpl;
        this.vin = vin;
    }

    @Override
    public final void onVerityResult(boolean success, String data) {
        super.onVerityResult(success, data);
        AnalyticsReporter.getInstance().reportVehicleState("001014015", this.vin, success ? "1" : "0", success ? "" : "1026", success ? "激活车辆第二步，车辆验证认证数据成功" : "激活车辆第二步，车辆验证认证数据失败，车辆激活失败");
        if (success) {
            // Passes the vehicle's returned data into the verify request, whose result is handled
            // by ActivateComponentImpl$4.
            this.activateComponentImpl.activateComponent.requestVerify(this.vin, data, new ActivateComponentImpl$4(this.activateComponentImpl, this.vin));
            return;
        }
        ((VehicleConnector) BusinessRegistryE.getAll().get(this.vin)).forceDisconnect(this.vin);
        this.activateComponentImpl.onActivateFail(new QuaririaException(1026));
    }
}
