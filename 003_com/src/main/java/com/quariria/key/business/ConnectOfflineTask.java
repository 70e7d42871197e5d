/*
 * Runnable wrapper that defers VehicleConnector.connectOffline for the stored connector until the
 * task is run.
 */
package com.quariria.key.business;

final class ConnectOfflineTask implements Runnable {
    private VehicleConnector connector;

    ConnectOfflineTask(VehicleConnector connector) {
        this.connector = connector;
    }

    @Override
    public void run() {
        VehicleConnector.connectOffline(connector);
    }
}
