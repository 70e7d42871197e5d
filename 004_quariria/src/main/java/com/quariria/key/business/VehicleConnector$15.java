/*
 * Runnable that passes received piloted-parking bytes to the calibration listener twice: once with
 * the data alone, once with the VIN and data.
 */
package com.quariria.key.business;

import com.quariria.key.notifier.CalibrationNotifier;

final class VehicleConnector$15 implements Runnable {
    private byte[] data;
    private String vin;

    VehicleConnector$15(byte[] bs, String s) {
        data = bs;
        vin = s;
    }

    @Override
    public final void run() {
        CalibrationNotifier.getInstance().getListener().onReceivePilotedParking(data);
        CalibrationNotifier.getInstance().getListener().onReceivePilotedParking(vin, data);
    }
}
