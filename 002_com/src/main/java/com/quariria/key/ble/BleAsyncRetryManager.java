/*
 * Releases the asynchronous retry jobs for one vin that four per-vin managers hold: notify
 * opening, MTU setting, advertising, then activation, each through its release method.
 */
package com.quariria.key.ble;

import com.quariria.key.ble.mtu.BleMTUSetterManager;
import com.quariria.key.ble.notify.BleNotifyOpenerManager;
import com.quariria.key.business.activate.VehicleActivateManager;
import com.quariria.key.business.connect.VehicleConnectManager;

class BleAsyncRetryManager {

  static void releaseAllAsyncRetryJobWhenBleDisconnect(String vin) {
    BleNotifyOpenerManager.getInstance().get(vin).release();
    BleMTUSetterManager.getInstance().get(vin).release();
    VehicleConnectManager.getInstance().get(vin).getBleAdvertisingBusiness().release();
    VehicleActivateManager.getInstance().get(vin).release();
  }
}
