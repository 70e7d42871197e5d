/*
 * Forwards received vehicle status bytes to the global vehicle connect listener through both the
 * data-only and the VIN overloads, in that order. It then reports vehicle info for the VIN. When
 * the current regulation is non-null and valid, the info is the bytes converted with that
 * regulation. Otherwise the info is an empty map, so the listener gets one info callback per run
 * either way.
 */
package com.quariria.key.business;

import com.quariria.key.config.vehicleinfo.VehicleInfoRegulation;
import com.quariria.key.config.vehicleinfo.convert.VehicleInfoConvertor;
import com.quariria.key.global.ConnectGlobalDelegate;

import java.util.HashMap;

final class VehicleInfoRunnable implements Runnable {
    private byte[] data;
    private String vin;

    VehicleInfoRunnable(byte[] data, String vin) {
        this.data = data;
        this.vin = vin;
    }

    @Override
    public void run() {
        ConnectGlobalDelegate.getIns().getVehicleConnectListener().onReceiveVehicleStatus(data);
        ConnectGlobalDelegate.getIns().getVehicleConnectListener().onReceiveVehicleStatus(vin, data);
        if (null != VehicleInfoRegulation.get().getRegulation()
                && VehicleInfoRegulation.get().getRegulation()
                .isValid()) {
            ConnectGlobalDelegate.getIns().getVehicleConnectListener()
                    .onReceiveVehicleInfo(vin, VehicleInfoConvertor
                            .convert(data, VehicleInfoRegulation.get()
                                    .getRegulation()));
        } else {
            // without a valid regulation an empty info map is reported
            ConnectGlobalDelegate.getIns().getVehicleConnectListener().onReceiveVehicleInfo
                    (vin, new HashMap<String, String>());
        }
    }
}
