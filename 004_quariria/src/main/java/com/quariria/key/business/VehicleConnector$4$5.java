/*
 * Result listener for the key-status sync. On success it starts BLE setup and connection with the
 * connector's vehicle property; on failure it reports the exception's error code as an invalid
 * key.
 */
package com.quariria.key.business;

import com.quariria.key.business.localkey.KeyResultListener;
import com.quariria.key.exception.QuaririaException;

final class VehicleConnector$4$5 extends KeyResultListener {
    private VehicleConnector$4 parent;

    VehicleConnector$4$5(VehicleConnector$4 owner) {
        super();
        parent = owner;
    }

    @Override
    public final void onResult(boolean success, QuaririaException e) {
        if (success) {
            parent.vehicleConnector.initBleAndConnect(parent.vehicleConnector.getVehicleProperty());
            return;
        }
        // Assumes a non-null exception whenever success is false; a null exception would throw
        // here.
        parent.vehicleConnector.handleInvalidKey(e.getErrorCode());
    }
}
