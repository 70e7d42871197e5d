/*
 * Checks the server-side key status before connecting, then either disconnects the connector as an
 * invalid key or reloads the key. The query response is screened in three steps: a non-zero
 * response error code, then a missing status bean (reported as 3003), then a non-zero code mapped
 * from the status. Only when all three pass is the key reloaded, and KeyReloadListener then
 * connects or disconnects.
 */
package com.quariria.key.business;

import com.quariria.key.business.digitalkey.DigitalKeyManager;
import com.quariria.key.components.implementation.http.response.bean.KeyStatusResponse;
import com.quariria.key.components.implementation.log.LogUtils;

final class KeyStatusTask implements Runnable {

    final VehicleConnector connector;

    KeyStatusTask(VehicleConnector connector) {
        this.connector = connector;
    }

    @Override
    public void run() {
        KeyStatusResponse responseBean = DigitalKeyManager.queryKeyStatus(connector.getVin2());

        if (responseBean.getErrorCode() != 0) {
            LogUtils.i(this, "server key status is null, do nothing");
            VehicleConnector.disconnectInvalidKey(connector, responseBean.getErrorCode());
            return;
        }

        if (null == responseBean.getKeyStatusBean()) {
            LogUtils.i(this, "server key status is null, do nothing");
            VehicleConnector.disconnectInvalidKey(connector, 3003);
            return;
        }
        int errorCode = DigitalKeyManager.mapKeyStatusToError(responseBean.getKeyStatusBean());
        if (errorCode != 0) {
            VehicleConnector.disconnectInvalidKey(connector, errorCode);
            return;
        }

        DigitalKeyManager.reloadKey(connector.getVehicleProperty(), responseBean.getKeyStatusBean(), new KeyReloadListener(this));
    }
}
