/*
 * Handles the vehicle's verification of the cloud authentication data, the second activation step.
 * Success passes the returned MAC data to the helper's activation verification with a
 * FirstStepAuthCallback. Failure closes the connection and reports error 1026.
 */
package com.quariria.key.business.activation;

import com.quariria.key.business.vehicle.VehicleConnectionPool;
import com.quariria.key.components.dependence.analytics.report.AnalyticsReporter;
import com.quariria.key.exception.QuaririaException;

final class SecondStepAuthCallback extends ActivateHelper.ResultCallback {
    private VehicleActivator outer;
    private String vin;

    SecondStepAuthCallback(VehicleActivator outer, String vin) {
        this.outer = outer;
        this.vin = vin;
    }

    @Override
    public void onBindVerify(boolean isSuccess, String macData) {
        super.onBindVerify(isSuccess, macData);
        AnalyticsReporter.getInstance().reportResult("001014015", vin,
                isSuccess ? "1" : "0",
                isSuccess ? "" : "1026",
                isSuccess ? "激活车辆第二步，车辆验证认证数据成功" : "激活车辆第二步，车辆验证认证数据失败，车辆激活失败");
        if (isSuccess) {
            // The VIN and MAC data go on to the final verification, whose callback handles the
            // disconnect and the delay before success.
            outer.helper.verifyActivation(vin, macData, new FirstStepAuthCallback(outer, vin));
        } else {
            VehicleConnectionPool.getInstance().get(vin).forceDisconnect(vin);
            outer.reportFailure(new QuaririaException(1026));
        }
    }
}
