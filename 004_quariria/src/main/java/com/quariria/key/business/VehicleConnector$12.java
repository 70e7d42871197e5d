/*
 * Callback that, once the random value has been obtained, sends the stored BLE request through the
 * owning connector to that connector's current VIN.
 */
package com.quariria.key.business;

import com.quariria.key.ble.request.BleRequest;
import com.quariria.key.multi.MultiConnect;

final class VehicleConnector$12 implements MultiConnect.GetRandomCallback {
    private BleRequest request;
    private VehicleConnector owner;

    VehicleConnector$12(VehicleConnector vehicleConnector, BleRequest bleRequest) {
        owner = vehicleConnector;
        request = bleRequest;
    }

    @Override
    public final void onGetRandomResult() {
        owner.connector.sendData(owner.getVin2(), request);
    }
}
