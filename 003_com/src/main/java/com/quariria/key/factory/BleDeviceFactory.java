/*
 * Singleton BleConnectionMap whose generate hook returns a new BleDataSender on each call. The
 * instance is built once, when getInstance first loads InstanceHolder.
 */
package com.quariria.key.factory;

import com.quariria.key.ble.resend.BleDataSender;
import com.quariria.key.store.BleConnectionMap;

public final class BleDeviceFactory extends BleConnectionMap {

    private BleDeviceFactory() {
    }

    private static final class InstanceHolder {
        private static final BleDeviceFactory INSTANCE = new BleDeviceFactory();
    }

    public static BleDeviceFactory getInstance() {
        return InstanceHolder.INSTANCE;
    }

    @Override
    protected final Object generate() {
        return new BleDataSender();
    }

}
