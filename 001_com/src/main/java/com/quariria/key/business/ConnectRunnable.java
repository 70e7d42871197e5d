/*
 * Wraps the connector's realConnect call in a Runnable so that the call can be handed to a thread
 * or executor.
 */
package com.quariria.key.business;

final class ConnectRunnable implements Runnable {

    private VehicleConnector connector;

    ConnectRunnable(VehicleConnector connector) {
        this.connector = connector;
    }

    @Override
    public void run() {
        connector.realConnect();
    }
}
