package com.quariria.key.business;

import com.quariria.key.event.EventDispatcher;

final class PilotedParkingRunnable implements Runnable {
    private byte[] data;
    private String vin;

    PilotedParkingRunnable(byte[] data, String vin) {
        this.data = data;
        this.vin = vin;
    }

    @Override
    public void run() {
        EventDispatcher.getInstance().getVehicleListener()
                .onReceivePilotedParking(data);

        EventDispatcher.getInstance().getVehicleListener()
                .onReceivePilotedParking(vin, data);
    }
}
