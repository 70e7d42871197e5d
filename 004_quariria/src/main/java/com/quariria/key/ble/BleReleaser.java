/*
 * Tears down the per-vehicle objects of a BLE session after a fully connected link drops: the
 * notify opener and MTU setter are released, the vehicle connector's inner connector is reset, and
 * the activation component is released, each looked up by vehicle id in that order.
 */
package com.quariria.key.ble;

import com.quariria.key.business.VehicleConnector;
import com.quariria.key.business.activate.ActivateComponentHolder;
import com.quariria.key.business.activate.ActivateComponentImpl;
import com.quariria.key.business.flow.ConnectorRegistry;
import com.quariria.key.ble.registry.BusinessRegistry;
import com.quariria.key.ble.mtu.MtuSetter;
import com.quariria.key.ble.mtu.MtuSetterFactory;
import com.quariria.key.compat.stone.business.core.notify.NotifyOpener;

final class BleReleaser {
    /**
     * 释放蓝牙操作相关对象
     *
     * @param vehicleId 车辆标识
     */
    static void release(String vehicleId) {
        NotifyOpener notifyOpener = BusinessRegistry.getMap()
                .get(vehicleId);
        notifyOpener.release();

        MtuSetter mtuSetter = MtuSetterFactory.getInstance()
                .get(vehicleId);
        mtuSetter.release();

        VehicleConnector vehicleConnector = ConnectorRegistry.getMap()
                .get(vehicleId);
        // The inner connector is reset rather than released, and nothing is removed from any
        // registry here.
        vehicleConnector.getConnector().reset();

        ActivateComponentImpl activateComponent = ActivateComponentHolder.getMap()
                .get(vehicleId);
        activateComponent.release();
    }
}
