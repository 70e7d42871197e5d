/*
 * Receives the result of the authentication step of the activation flow for one vin, and then
 * moves the flow on or ends it. Every result is first reported to analytics. On success, the
 * returned data becomes the signature of a bind-verify request. That request is sent over the
 * channel registered for the vin, with a VehicleActivator$14 for the same vin handling both the
 * write result and the notified reply. On failure, the vin's session is disconnected and the
 * exception is handed to the activator as the activation error.
 */
package com.quariria.key.business.activate;

import android.text.TextUtils;

import com.quariria.key.ble.BleDevice;
import com.quariria.key.ble.BleDeviceRegistry;
import com.quariria.key.ble.bean.send.BleBindVerifyRequest;
import com.quariria.key.ble.channel.BleChannel;
import com.quariria.key.business.VehicleConnector;
import com.quariria.key.business.connection.VehicleSessionRegistry;
import com.quariria.key.collection.BleDeviceMap;
import com.quariria.key.components.dependence.tracking.analytics.AnalyticsReporter;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.exception.QuaririaException;
import com.quariria.key.registry.BleChannelRegistry;

final class VehicleActivator$8 extends ActivateComponent.ActivateCallback {
    private String vin;
    private VehicleActivator activator;

    VehicleActivator$8(VehicleActivator activator, String vin) {
        this.activator = activator;
        this.vin = vin;
    }

    @Override
    public final void onAuthenticated(boolean success, String data, QuaririaException exception) {
        // On failure, exception must not be null, since its error code and message fill the last
        // two fields. On success, the error code field is an empty string.
        AnalyticsReporter.getInstance().report("001014014", vin, success ? "1" : "0", success ? "" : String.valueOf(exception.getErrorCode()), success ? "\u6fc0\u6d3b\u8f66\u8f86\u7b2c\u4e00\u6b65\uff0c\u670d\u52a1\u7aef\u9a8c\u8bc1\u7ed1\u5b9a\u8f66\u8f86\u6570\u636e\u6210\u529f" : exception.getErrorMsg());
        if(success) {
            LogUtils.d("VehicleActivator", "获取激活认证数据成功_" + data);
            VehicleActivator$14 verifyCallback = new VehicleActivator$14(activator, vin);
            BleBindVerifyRequest request = new BleBindVerifyRequest();
            request.setSignature(data);
            request.setVin(vin);
            // A channel must be registered under vin, and for a non-empty vin a device too, since
            // both lookups are used without a null check.
            BleChannel channel = (BleChannel) BleChannelRegistry.getChannels().get(vin);
            BleDeviceMap devices = BleDeviceRegistry.getDevices();
            // No channel key is passed when the vin is empty
            channel.send(TextUtils.isEmpty(vin) ? null : ((BleDevice) devices.get(vin)).getChannelKey(),
                    request, new ActivateComponent.BindVerifyWriteListener(verifyCallback), new ActivateComponent.BindVerifyNotifyListener(verifyCallback));
        } else {
            ((VehicleConnector) VehicleSessionRegistry.getInstance().get(vin)).disconnect(vin);
            VehicleActivator.reportActivateError(activator, exception);
        }

    }
}
