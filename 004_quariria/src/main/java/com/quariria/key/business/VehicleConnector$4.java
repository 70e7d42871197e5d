/*
 * Runnable that checks the server's key status for the connector's VIN before connecting. It
 * rejects the key in three ordered cases: a non-zero response error code, a missing status bean,
 * or a non-zero checkKeyStatus result. Otherwise it syncs the status into the vehicle property,
 * and the connection continues in VehicleConnector$4$5.
 */
package com.quariria.key.business;

import com.quariria.key.business.localkey.KeyStatusHelper;
import com.quariria.key.components.implementation.http.response.bean.KeyStatusResponse;
import com.quariria.key.components.implementation.log.LogUtils;

final class VehicleConnector$4 implements Runnable {
    final VehicleConnector vehicleConnector;

    VehicleConnector$4(VehicleConnector connector) {
        this.vehicleConnector = connector;
    }

    @Override
    public final void run() {
        KeyStatusResponse keyStatusResponse;
        if ((keyStatusResponse = KeyStatusHelper.getKeyStatus(vehicleConnector.getVin2())).getErrorCode() != 0) {
            LogUtils.i(this, "server key status is null, do nothing");
            vehicleConnector.handleInvalidKey(keyStatusResponse.getErrorCode());
            return;
        }
        if (keyStatusResponse.getKeyStatusBean() == null) {
            LogUtils.i(this, "server key status is null, do nothing");
            // A response with error code 0 but no bean is reported with the fixed code 3003 rather
            // than a server code.
            vehicleConnector.handleInvalidKey(3003);
            return;
        }
        int n;
        if ((n = KeyStatusHelper.checkKeyStatus(keyStatusResponse.getKeyStatusBean())) != 0) {
            vehicleConnector.handleInvalidKey(n);
            return;
        }
        KeyStatusHelper.syncKeyStatus(vehicleConnector.getVehicleProperty(), keyStatusResponse.getKeyStatusBean(), new VehicleConnector$4$5(this));
    }
}
