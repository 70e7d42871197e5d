/*
 * Defers the bind-activate write of the activation flow to the looper the handler is built with.
 * Only a message whose what is 2050 acts. It reads the activator's current vin, builds a
 * bind-activate request with that vin and the phone number cached for the app context, and sends
 * it over the vin's channel. A VehicleActivator$7 for the same vin handles both the write result
 * and the reply. Any other message does nothing beyond the base Handler.
 */
package com.quariria.key.business.activate;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.quariria.key.ble.BleDevice;
import com.quariria.key.ble.BleDeviceRegistry;
import com.quariria.key.ble.bean.send.BleBindActivateRequest;
import com.quariria.key.ble.channel.BleChannel;
import com.quariria.key.business.AppContextHolder;
import com.quariria.key.cache.CacheAccessor;
import com.quariria.key.collection.BleDeviceMap;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.registry.BleChannelRegistry;

final class VehicleActivator$9 extends Handler {
    private VehicleActivator activator;

    VehicleActivator$9(VehicleActivator activator, Looper looper) {
        super(looper);
        this.activator = activator;
    }

    @Override
    public final void handleMessage(Message msg) {
        super.handleMessage(msg);
        if(msg.what == 2050) {
            // The vin is read when the message is handled, not when the handler is built.
            String vin = VehicleActivator.getVin(activator);
            LogUtils.d("VehicleActivator", "writeBindActivateData() ");
            VehicleActivator$7 activateCallback = new VehicleActivator$7(activator, vin);
            BleBindActivateRequest request = new BleBindActivateRequest();
            request.setVin(vin);
            request.setPhone(CacheAccessor.getInstance().forContext(AppContextHolder.getContext()).getPhone());
            // A channel must be registered under vin, and for a non-empty vin a device too,
            // because both lookups are used unchecked.
            BleChannel channel = (BleChannel) BleChannelRegistry.getChannels().get(vin);
            BleDeviceMap devices = BleDeviceRegistry.getDevices();
            channel.send(TextUtils.isEmpty(vin) ? null : ((BleDevice) devices.get(vin)).getChannelKey(),
                    request, new ActivateComponent.BindActivateWriteListener(activateCallback), new ActivateComponent.BindActivateNotifyListener(activateCallback));
        }
    }
}
