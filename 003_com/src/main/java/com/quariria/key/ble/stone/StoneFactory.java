/*
 * Singleton factory whose generate returns a new BleNotifyOpener; the nested Holder delays
 * building the factory until the first getInstance call.
 */
package com.quariria.key.ble.stone;

import com.quariria.key.base.LazySingleton;
import com.quariria.key.compat.stone.business.ble.notify.BleNotifyOpener;

public final class StoneFactory extends LazySingleton {

    private StoneFactory() {
    }

    public static StoneFactory getInstance() {
        return Holder.instance;
    }

    @Override
    protected final Object generate() {
        return new BleNotifyOpener();
    }

    static final class Holder {
        private static final StoneFactory instance = new StoneFactory();
    }
}
