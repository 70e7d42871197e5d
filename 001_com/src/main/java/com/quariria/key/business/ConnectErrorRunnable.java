/*
 * Runnable that reports a connection failure: when run, it has the connector clean up its
 * connection and reset its connect state first, and only then passes the connect target and the
 * stored error to the connect error notifier.
 */
package com.quariria.key.business;

import com.quariria.key.business.notifier.ConnectErrorNotifier;
import com.quariria.key.exception.QuaririaException;

final class ConnectErrorRunnable implements Runnable {
    private QuaririaException error;
    private VehicleConnector connector;

    ConnectErrorRunnable(VehicleConnector connector,
                         QuaririaException error) {
        this.connector = connector;
        this.error = error;
    }

    @Override
    public void run() {
        connector.cleanUpConnection();
        connector.resetConnectState();
        ConnectErrorNotifier.notifyConnectError(connector.getConnectTarget(), error);
    }
}
