/*
 * Reacts to the vehicle connection finishing during activation. For vehicles whose secure-key
 * policy is 2, it drops the connection and starts a delayed task whose timeout reports overall
 * success. For other vehicles it posts message 2050 to the activator's handler, which sends the
 * bind-activate request.
 */
package com.quariria.key.business.activation;

import com.quariria.key.business.DelayedTask;
import com.quariria.key.business.vehicle.VehicleConnectionPool;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.config.SDKConfigManager;
import com.quariria.key.exception.QuaririaException;

final class ActivateConnectListener implements ActivateCallback {
    final VehicleActivator outer;

    ActivateConnectListener(VehicleActivator outer) {
        this.outer = outer;
    }

    @Override
    public void onSuccess() {
        // Policy 2 is the same case that makes the activator download certificates before
        // connecting.
        boolean pkiVehicle = outer.vehicleProperty != null && outer.vehicleProperty.getVehicleSecureKeyPolicy() == 2;
        if (pkiVehicle) {
            String vin = outer.vehicleProperty.getVin();
            LogUtils.i("VehicleActivator", "enter activate success, now disconnect ble");
            VehicleConnectionPool.getInstance().get(vin)
                    .forceDisconnect(outer.vehicleProperty.getVin());
            outer.delayedTask = new DelayedTask();
            outer.delayedTask.setCallback(new ActivateDisconnectListener(this));
            outer.delayedTask.start();
            return;
        }
        long delayTime = 0;
        // When the BLE location type is 3, the bind message is held back 1500 ms; otherwise it
        // goes out at once.
        if (3 == SDKConfigManager.getBleLocationType()) {
            delayTime = 1500L;
        }
        outer.handler.sendEmptyMessageDelayed(2050, delayTime);
    }

    @Override
    public void onError(QuaririaException exception) {
        outer.reportFailure(exception);
    }
}
