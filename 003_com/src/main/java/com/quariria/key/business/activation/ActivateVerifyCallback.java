/*
 * Reports the server's activation check for one vehicle to analytics, then continues activation or
 * stops it. On success, the server's extra string is wrapped with the VIN in a bind-verify request
 * and written to the vehicle through its BLE sender. On failure, the vehicle connection is
 * forcibly dropped and the error is handed to the owning activator.
 */
package com.quariria.key.business.activation;

import android.text.TextUtils;

import com.quariria.key.ble.BleBizConnector;
import com.quariria.key.ble.BleEventDispatcher;
import com.quariria.key.ble.bean.send.BleBindVerifyRequest;
import com.quariria.key.ble.resend.BleDataSender;
import com.quariria.key.business.VehicleConnector;
import com.quariria.key.business.vehicle.VehicleConnectionPool;
import com.quariria.key.components.dependence.analytics.event.AnalyticsReporter;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.exception.QuaririaException;
import com.quariria.key.factory.BleDeviceFactory;

/**
 * Handles the server's activation verification result and forwards the signature to the vehicle.
 */
final class ActivateVerifyCallback extends ActivateHelper.ResultCallback {
    private String vin;
    private VehicleActivator owner;

    ActivateVerifyCallback(VehicleActivator caller, String vin) {
        this.owner = caller;
        this.vin = vin;
    }

    @Override
    public void onAuthResult(boolean success, String extra, QuaririaException error) {
        // The error is only dereferenced when success is false, so a failed result must come with
        // a non-null error; a successful one may pass null.
        AnalyticsReporter.getInstance().report("001014014"
                ,vin
                ,success ? "1" : "0"
                ,success ? "" : String.valueOf(error.getErrorCode())
                ,success ? "激活车辆第一步，服务端验证绑定车辆数据成功" : error.getErrorMsg());

        if (success) {
            LogUtils.d("VehicleActivator", "获取激活认证数据成功_"+extra);
            BleBindVerifyRequest request = new BleBindVerifyRequest();
            request.setSignature(extra);
            request.setVin(vin);
            // The write callback and the protocol listener share this one second-step callback,
            // which is built for the same owner and VIN. An empty VIN sends with a null connection
            // and skips the connector lookup, but the sender is still fetched by that VIN.
            final SecondStepAuthCallback secondStep = new SecondStepAuthCallback(owner, vin);
            ((BleDataSender) BleDeviceFactory.getInstance().get(vin))
                    .sendToDevice(TextUtils.isEmpty(vin) ? null
                                    : ((BleBizConnector) BleEventDispatcher.getInstance().get(vin)).getConnection(),
                            request, new ActivateWriteCallback(secondStep),
                            new ActivateProtocolListener(secondStep));
        } else {
            ((VehicleConnector) VehicleConnectionPool.getInstance().get(vin)).forceDisconnect(vin);
            // The disconnect is requested before the activator's failure handling runs.
            VehicleActivator.handleAuthFailure(owner, error);
        }
    }
}
