/*
 * Delivers received piloted parking bytes to the global vehicle connect listener when run, calling
 * the data-only overload first and then the overload that also takes the VIN.
 */
package com.quariria.key.business;

import com.quariria.key.global.ConnectGlobalDelegate;

final class PilotedParkingRunnable implements Runnable {
    private byte[] data;
    private String vin;

    PilotedParkingRunnable(byte[] data, String vin) {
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
