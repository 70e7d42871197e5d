/*
 * Certificate-check listener for a key reload. On success it connects using the task's connector
 * and its vehicle property. Otherwise it disconnects that connector as an invalid key, using the
 * exception's error code.
 */
package com.quariria.key.business;

import com.quariria.key.business.digitalkey.CertCheckListener;
import com.quariria.key.exception.QuaririaException;

final class KeyReloadListener extends CertCheckListener {
    private KeyStatusTask task;

    KeyReloadListener(KeyStatusTask task) {
        this.task = task;
    }

    @Override
    public void onFinished(boolean success, QuaririaException exception) {
        if (success) {
            VehicleConnector.doConnect(task.connector, task.connector.getVehicleProperty());
        } else {
            VehicleConnector.disconnectInvalidKey(task.connector, exception.getErrorCode());
        }
    }
}
