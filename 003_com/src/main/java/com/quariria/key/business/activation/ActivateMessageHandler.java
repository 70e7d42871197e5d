/*
 * Runs on the main looper and handles only message 2050, which is posted after the vehicle
 * connects. It builds a bind-activate request from the current VIN and the logged-in account's
 * phone, then sends it over BLE. The response and error callbacks both wrap one
 * FirstStepBindCallback, so that callback is what moves on to cloud authentication.
 */
package com.quariria.key.business.activation;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.quariria.key.ble.BleConnectionManager;
import com.quariria.key.ble.bean.send.BleBindActivateRequest;
import com.quariria.key.ble.resend.BleDataSender;
import com.quariria.key.business.InitBusiness;
import com.quariria.key.cache.AccountCache;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.connection.BleConnectionMap;
import com.quariria.key.factory.BleDeviceFactory;

final class ActivateMessageHandler extends Handler {
    private VehicleActivator outer;

    ActivateMessageHandler(VehicleActivator outer, Looper looper) {
        super(looper);
        this.outer = outer;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        if (msg.what == 2050) {
            String vin = outer.currentVin();
            LogUtils.d("VehicleActivator", "writeBindActivateData() ");
            FirstStepBindCallback bindCallback = new FirstStepBindCallback(outer, vin);
            BleBindActivateRequest request = new BleBindActivateRequest();
            request.setVin(vin);
            request.setPhone(AccountCache.getInstance().getAccount(InitBusiness.getContext()).getPhone());
            BleDataSender sender = BleDeviceFactory.getSenderMap().get(vin);
            BleConnectionMap connections = BleConnectionManager.getConnectionMap();
            // An empty VIN sends with a null device address and skips the connection-map lookup.
            // Any other VIN must already have an entry in both the sender map and the connection
            // map.
            sender.sendData(TextUtils.isEmpty(vin) ? null : connections.get(vin).getDeviceAddress(),
                    request, new BindActivateResponseCallback(bindCallback), new BindActivateErrorCallback(bindCallback));
        }
    }
}
