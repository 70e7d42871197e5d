/*
 * Continues activation after the vehicle answers the bind-activate request. On success the
 * returned hex goes to the cloud for authentication, with a CloudAuthCallback that carries the
 * activator and VIN. On failure the connection is closed and activation fails with error 1026. The
 * outcome is reported to analytics in both cases.
 */
package com.quariria.key.business.activation;

import com.quariria.key.business.vehicle.VehicleConnectionPool;
import com.quariria.key.components.dependence.analytics.report.AnalyticsReporter;
import com.quariria.key.components.implementation.http.RequestCenter;
import com.quariria.key.components.implementation.http.request.ActAuthRequest;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.config.SDKConfigManager;
import com.quariria.key.exception.QuaririaException;
import com.quariria.Constants;

final class FirstStepBindCallback extends ActivateHelper.ResultCallback {
    private String vin;
    private VehicleActivator outer;

    FirstStepBindCallback(VehicleActivator outer, String vin) {
        this.outer = outer;
        this.vin = vin;
    }

    @Override
    public void onBindActivate(boolean isSuccess, String hex) {
        AnalyticsReporter.getInstance().reportResult("001014013", vin,
                isSuccess ? "1" : "0",
                isSuccess ? "" : "1026",
                isSuccess ? "激活车辆第一步，绑定车辆第一条指令成功" : "激活车辆第一步，绑定车辆指令，车端执行失败");
        if (isSuccess) {
            String data = hex;
            LogUtils.i(outer, "把激活数据发往云端认证! ".concat(String.valueOf(data)));
            // In debug mode, hex longer than 8 characters has its first 8 characters replaced by a
            // fixed prefix before upload; shorter data is sent unchanged.
            if ((Constants.DEBUG || SDKConfigManager.isSupportDebug()) && data.length() > 8) {
                data = "F5065A3C" + data.substring(8);
            }
            CloudAuthCallback authCallback = new CloudAuthCallback(outer, vin);
            RequestCenter.requestActAuth(new ActAuthRequest(vin, data), new ActAuthHttpCallback(authCallback));
        } else {
            VehicleConnectionPool.getInstance().get(vin).forceDisconnect(vin);
            outer.reportFailure(new QuaririaException(1026));
        }
    }
}
