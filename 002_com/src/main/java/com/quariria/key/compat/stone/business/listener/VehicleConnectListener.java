/*
 * Connection events per vehicle, each keyed by VIN: connected, failure with VckException, pair
 * code, disconnect.
 */
package com.quariria.key.compat.stone.business.listener;

import com.quariria.key.compat.stone.business.exception.VckException;

public interface VehicleConnectListener {

    void onConnected(String vin);

    void onConnectFailure(String vin, VckException exception);

    void onPairCode(String vin, String code);

    void onDisconnect(String vin);
}
