/*
 * Runnable that passes received vehicle-status bytes to the calibration listener, with and without
 * the VIN. It then always reports vehicle info as well: the bytes converted through the current
 * regulation when one exists and is valid, otherwise an empty map.
 */
package com.quariria.key.business;

import com.quariria.key.config.vehicleinfo.VehicleInfoRegulation;
import com.quariria.key.config.vehicleinfo.convert.VehicleInfoConvertor;
import com.quariria.key.notifier.CalibrationNotifier;

import java.util.HashMap;

final class VehicleConnector$9 implements Runnable {
    private byte[] data;
    private String vin;

    VehicleConnector$9(byte[] bs, String s) {
        data = bs;
        vin = s;
    }

    @Override
    public final void run() {
        CalibrationNotifier.getInstance().getListener().onReceiveVehicleStatus(data);
        CalibrationNotifier.getInstance().getListener().onReceiveVehicleStatus(vin, data);
        // getRegulation is read up to three times, so a regulation replaced between these calls
        // could make the check and the conversion use different objects.
        if (null != VehicleInfoRegulation.get().getRegulation() && VehicleInfoRegulation.get().getRegulation().isValid()) {
            CalibrationNotifier.getInstance().getListener().onReceiveVehicleInfo(vin, VehicleInfoConvertor.convert(data, VehicleInfoRegulation.get().getRegulation()));
            return;
        }
        CalibrationNotifier.getInstance().getListener().onReceiveVehicleInfo(vin, new HashMap<String, String>());
    }
}
