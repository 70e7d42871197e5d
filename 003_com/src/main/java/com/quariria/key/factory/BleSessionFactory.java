/*
 * Singleton BleConnectionMap whose generate hook returns a new BleSession on each call. The
 * instance is built once, when getInstance first loads InstanceHolder.
 */
package com.quariria.key.factory;

import com.quariria.key.ble.resend.BleSession;
import com.quariria.key.store.BleConnectionMap;

public final class BleSessionFactory extends BleConnectionMap {

    private BleSessionFactory() {
    }

    private static final class InstanceHolder {
        private static final BleSessionFactory INSTANCE = new BleSessionFactory();
    }

    public static BleSessionFactory getInstance() {
        return InstanceHolder.INSTANCE;
    }

    @Override
    protected final Object generate() {
        return new BleSession();
    }

}
