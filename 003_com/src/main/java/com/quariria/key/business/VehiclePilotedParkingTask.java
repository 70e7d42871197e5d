/*
 * Delivers received piloted-parking bytes to the global vehicle connect listener through both
 * callback forms: first with the data alone, then with the VIN and the data.
 */
package com.quariria.key.business;

import com.quariria.key.global.ConnectGlobalDelegate;

/**
 * retrieve data parking data and send them to user
 */
final class VehiclePilotedParkingTask implements Runnable {
    private byte[] data;
    private String vin;

    VehiclePilotedParkingTask(byte[] data, String vin) {
        this.data = data;
        this.vin = vin;
    }

    @Override
    public void run() {
        ConnectGlobalDelegate.getIns().getVehicleConnectListener()
                .onReceivePilotedParking(data);
        ConnectGlobalDelegate.getIns().getVehicleConnectListener()
                .onReceivePilotedParking(vin, data);
    }
}
