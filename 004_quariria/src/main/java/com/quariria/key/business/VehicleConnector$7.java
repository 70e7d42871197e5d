/*
 * Runnable that runs the connector's online check and key download, so the call can be posted or
 * scheduled.
 */
package com.quariria.key.business;

final class VehicleConnector$7 implements Runnable {
    private VehicleConnector vehicleConnector;

    VehicleConnector$7(VehicleConnector connector) {
        vehicleConnector = connector;
    }

    @Override
    public final void run() {
        vehicleConnector.checkOnlineAndDownloadKey();
    }
}
