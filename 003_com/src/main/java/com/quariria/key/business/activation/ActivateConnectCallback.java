/*
 * Resumes the activation connect step after a vehicle's Bluetooth address has been loaded by VIN.
 * On success it connects through the pooled connector, using the activator's shared connect
 * listener. On error it sends the exception down the activator's failure path.
 */
package com.quariria.key.business.activation;

import com.quariria.key.business.VehicleConnector;
import com.quariria.key.business.vehicle.VehicleConnectionPool;
import com.quariria.key.callback.QuaririaCallback;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.exception.QuaririaException;

final class ActivateConnectCallback implements QuaririaCallback {
    private VehicleActivator outer;

    ActivateConnectCallback(VehicleActivator outer) {
        this.outer = outer;
    }

    @Override
    public void onSuccess() {
        LogUtils.d("VehicleActivator", "connectForActivate(): " + outer.vehicleProperty.getDescription());
        String vin = outer.vehicleProperty.getVin();
        VehicleConnector vehicleConnector = VehicleConnectionPool.getInstance().get(vin);
        // This is the same connect as the activator's direct path, and the returned code is only
        // logged.
        int ret = vehicleConnector.connectVehicleWithCallback(outer.vehicleProperty, outer.activateCallback);
        LogUtils.d("VehicleActivator", String.valueOf(ret));
    }

    @Override
    public void onError(QuaririaException e) {
        outer.reportFailure(e);
    }
}
