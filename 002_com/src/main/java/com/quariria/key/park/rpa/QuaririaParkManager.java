package com.quariria.key.park.rpa;

import androidx.annotation.NonNull;

import com.quariria.key.business.bean.QuaririaVehicleProperty;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.park.internal.ble.ParkingBleManager;
import com.quariria.key.park.internal.rpa.RpaParkManager;
import com.quariria.key.park.internal.rpa.config.QuaririaParkConfig;
import com.quariria.key.park.rpa.listener.QuaririaParkListener;

/**
 * Entry class, the caller can call function.
 */

public class QuaririaParkManager {
    private RpaParkManager rpaParkManager;

    public QuaririaParkManager(@NonNull QuaririaVehicleProperty quaririaVehicleProperty) {
        LogUtils.i(this, "enter quariria rpa park manager");
        // The manager registered for this VIN is reused. A new one is created and registered only
        // when the lookup returns null, so every QuaririaParkManager built for one VIN after that
        // works on the registered manager.
        rpaParkManager = ParkingBleManager.getInstance().getRpaParkManager(quaririaVehicleProperty.getVin());
        if (rpaParkManager == null) {
            rpaParkManager = new RpaParkManager(quaririaVehicleProperty.getVin());
            ParkingBleManager.getInstance().registerRpa(quaririaVehicleProperty.getVin(), rpaParkManager);
        }

    }

    /**
     * QuaririaParkListener : Parking related callback listening
     */
    public void setParkListener(@NonNull QuaririaParkListener parkListener) {
        LogUtils.i(this, "enter set rpa park listener");
        rpaParkManager.setParkListener(parkListener);
    }

    /**
     * true : Finger Touch,  false : No Finger Touch
     */
    public void setEffectivelyTouching(boolean effectivelyTouching) {
        rpaParkManager.setEffectivelyTouching(effectivelyTouching);
    }

    /**
     * set park out direction ：left or right
     * Need to set the value before calling {@link #parkOut()}
     */
    public void setParkOutDirection(int parkOutDirection) {
        rpaParkManager.setParkOutDirection(parkOutDirection);
    }

    /**
     * cancel parking
     */
    public void cancelPark() {
        // Every call delegates to the RpaParkManager chosen in the constructor and adds nothing of
        // its own.
        rpaParkManager.cancelParking();
    }

    /**
     * Enable remote garaging ： enable RPA
     */
    public void enableParkIn() {
        rpaParkManager.enableParkingIn();
    }

    /**
     * Start a remote park out
     */
    public void parkOut() {
        rpaParkManager.startParkOut();
    }

    /**
     * Query vehicle park config
     */
    public QuaririaParkConfig queryVehicleParkConfig() {
        return rpaParkManager.queryVehicleConfig();
    }

    /**
     * The vehicle could start park in or park out
     *
     */
    public int couldStartPark() {
        // The result is returned unchanged; it is only logged here.
        int result = rpaParkManager.couldStartPark();
        LogUtils.i("QuaririaParkManager", "  " + result );
        return result;
    }
}
