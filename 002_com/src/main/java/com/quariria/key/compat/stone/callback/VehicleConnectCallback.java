/*
 * Connection events per VIN with the same four methods as VehicleConnectListener, including the
 * pair code.
 */
package com.quariria.key.compat.stone.callback;

import com.quariria.key.compat.stone.business.exception.VckException;

/**
 * @des 车连接回调
 *
 */
public interface VehicleConnectCallback {

    void onConnected(String vin);

    void onConnectFailure(String vin, VckException exception);

    void onPairCode(String vin, String pairCode);

    void onDisconnect(String vin);
}
