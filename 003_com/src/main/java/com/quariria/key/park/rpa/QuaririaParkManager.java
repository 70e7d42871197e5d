/*
 * Gives callers one handle on the remote parking session for a single vehicle, keyed by its VIN.
 * The constructor asks the ParkingBleManager singleton for the RpaParkManager already registered
 * under that VIN. It creates and registers a new one only when none is found, so every
 * QuaririaParkManager built for the same VIN drives the same RpaParkManager. Each later method
 * forwards straight to that shared manager, so a listener or touch state set through one instance
 * is what every other instance for that VIN acts on.
 */
package com.quariria.key.park.rpa;

import androidx.annotation.NonNull;

import com.quariria.key.business.bean.QuaririaVehicleProperty;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.park.internal.ble.ParkingBleManager;
import com.quariria.key.park.internal.rpa.RpaParkManager;
import com.quariria.key.park.internal.rpa.config.QuaririaParkConfig;
import com.quariria.key.park.rpa.listener.QuaririaParkListener;

public class QuaririaParkManager {

    private RpaParkManager rpaParkManager;

    public QuaririaParkManager(@NonNull QuaririaVehicleProperty vehicleProperty) {
        LogUtils.i(this, "enter quariria rpa park manager");
        rpaParkManager = ParkingBleManager.getInstance().getRpaParkManager(vehicleProperty.getVin());
        // Registering the new manager under the VIN lets later constructions and other
        // ParkingBleManager users find it instead of creating a second one.
        if (rpaParkManager == null) {
            rpaParkManager = new RpaParkManager(vehicleProperty.getVin());
            ParkingBleManager.getInstance().registerRpa(vehicleProperty.getVin(), rpaParkManager);
        }
    }

    public void setParkListener(@NonNull QuaririaParkListener parkListener) {
        LogUtils.i(this, "enter set rpa park listener");
        rpaParkManager.setParkListener(parkListener);
    }

    public void setEffectivelyTouching(boolean isEffectivelyTouching) {
        rpaParkManager.setEffectivelyTouching(isEffectivelyTouching);
    }

    public void setParkOutDirection(int direction) {
        rpaParkManager.setParkOutDirection(direction);
    }

    /**
     * Forwards to cancelParking, whose name differs from this method's.
     */
    public void cancelPark() {
        rpaParkManager.cancelParking();
    }

    public void enableParkIn() {
        rpaParkManager.enableParkingIn();
    }

    /**
     * Forwards to startParkOut.
     */
    public void parkOut() {
        rpaParkManager.startParkOut();
    }

    public QuaririaParkConfig queryVehicleParkConfig() {
        return rpaParkManager.queryVehicleConfig();
    }
}
