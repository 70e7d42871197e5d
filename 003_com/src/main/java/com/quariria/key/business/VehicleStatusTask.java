/*
 * Delivers raw vehicle status bytes to the global connect listener, then converts them into
 * per-group field maps using the current vehicle-info regulation. The raw data is sent through
 * both the data-only and the VIN callback before conversion is attempted.
 */
package com.quariria.key.business;

import com.quariria.key.config.vehicleinfo.VehicleInfoRegulation;
import com.quariria.key.config.vehicleinfo.convert.VehicleInfoConvertor;
import com.quariria.key.global.ConnectGlobalDelegate;

import java.util.HashMap;
import java.util.Map;

/**
 * retrieve data vehicle status and send them to user
 */
final class VehicleStatusTask implements Runnable {

    private byte[] data;
    private String vin;

    VehicleStatusTask(byte[] data, String vin) {
        this.data = data;
        this.vin = vin;
    }

    @Override
    public void run() {
        // send to user layer
        ConnectGlobalDelegate.getIns().getVehicleConnectListener().onReceiveVehicleStatus(data);
        ConnectGlobalDelegate.getIns().getVehicleConnectListener().onReceiveVehicleStatus(vin, data);

        // convert and send to user layer
        if (null == VehicleInfoRegulation.get().getRegulation()
                || !VehicleInfoRegulation.get().getRegulation().isValid()) {

            // Without a valid regulation the bytes cannot be converted, so the listener still gets
            // a vehicle-info callback, but with an empty map.
            ConnectGlobalDelegate
                    .getIns()
                    .getVehicleConnectListener()
                    .onReceiveVehicleInfo(vin, new HashMap<String, String>());
            return;
        }

        // The regulation is read again here rather than reused from the check above.
        Map<String, Map<String, Object>> vehicleInfos = VehicleInfoConvertor.convert(data, VehicleInfoRegulation.get().getRegulation());
        ConnectGlobalDelegate
                .getIns()
                .getVehicleConnectListener()
                .onReceiveVehicleInfo(vin, vehicleInfos);
    }
}
