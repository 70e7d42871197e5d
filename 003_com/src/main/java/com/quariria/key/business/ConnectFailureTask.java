/*
 * Runnable that tears down a failed vehicle connection: it clears the connector's connect state,
 * releases its BLE connection, then passes the vehicle property and the failure exception to the
 * connect-fail handler.
 */
package com.quariria.key.business;

import com.quariria.key.business.vehicle.VehicleConnectHelper;
import com.quariria.key.exception.QuaririaException;

final class ConnectFailureTask implements Runnable {
    private VehicleConnector connector;
    private QuaririaException exception;

    ConnectFailureTask(VehicleConnector connector, QuaririaException exception) {
        this.connector = connector;
        this.exception = exception;
    }

    @Override
    public void run() {
        VehicleConnector.clearConnectState(connector);
        VehicleConnector.releaseBleConnection(connector);
        VehicleConnectHelper.handleConnectFail(connector.getVehicleProperty(), exception);
    }
}
