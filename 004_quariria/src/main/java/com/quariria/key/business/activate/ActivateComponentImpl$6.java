package com.quariria.key.business.activate;

import com.quariria.DebugFlags;
import com.quariria.key.business.VehicleConnector;
import com.quariria.key.business.registry.BusinessRegistryE;
import com.quariria.key.components.dependence.analytics.AnalyticsReporter;
import com.quariria.key.components.implementation.http.RequestCenter;
import com.quariria.key.components.implementation.http.request.ActAuthRequest;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.config.SDKConfigManager;
import com.quariria.key.exception.QuaririaException;

/**
 * First activation step: the vehicle's binding response is sent to the cloud for authorization.
 */
final class ActivateComponentImpl$6 extends ActivateComponent.ActivateResultListener {
    private String vin;
    private ActivateComponentImpl activateComponentImpl;

    ActivateComponentImpl$6(ActivateComponentImpl activateComponentImpl, String vin) {
        this.activateComponentImpl = activateComponentImpl;
        this.vin = vin;
    }

    @Override
    public final void onActivated(boolean success, String data) {
        AnalyticsReporter.getInstance().reportVehicleState("001014013", this.vin, success ? "1" : "0", success ? "" : "1026", success ? "激活车辆第一步，绑定车辆第一条指令成功" : "激活车辆第一步，绑定车辆指令，车端执行失败");
        if (success) {
            ActivateComponentImpl activateComponentImpl2 = this.activateComponentImpl;
            String vin2 = this.vin;
            LogUtils.i(activateComponentImpl2, "把激活数据发往云端认证! ".concat(String.valueOf(data)));
            boolean debug;
            if (DebugFlags.debugEnabled || SDKConfigManager.isSupportDebug()) {
                debug = true;
            } else {
                debug = false;
            }
            // In debug builds the first 8 characters of data are replaced with a fixed prefix;
            // data of 8 characters or fewer is sent unchanged.
            if (debug && data.length() > 8) {
                StringBuilder sb = new StringBuilder("F5065A3C");
                sb.append(data.substring(8));
                data = sb.toString();
            }
            ActivateComponentImpl$8 authListener = new ActivateComponentImpl$8(activateComponentImpl2, vin2);
            RequestCenter.requestActAuth(new ActAuthRequest(vin2, data), new ActAuthResultListenerWrapper(authListener));
            return;
        }
        ((VehicleConnector) BusinessRegistryE.getAll().get(this.vin)).forceDisconnect(this.vin);
        this.activateComponentImpl.onActivateFail(new QuaririaException(1026));
    }
}
