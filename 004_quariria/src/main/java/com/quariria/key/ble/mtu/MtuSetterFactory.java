/*
 * Holds one lazily created factory through the holder class. generate returns a new MtuSetter on
 * each call, for use by the Multiton base.
 */
package com.quariria.key.ble.mtu;

import com.quariria.key.multiton.Multiton;

public final class MtuSetterFactory extends Multiton {

    private MtuSetterFactory() {}

    private static final class SingletonHolder {
        private static final MtuSetterFactory INSTANCE = new MtuSetterFactory();
    }

    public static MtuSetterFactory getInstance() {
        return MtuSetterFactory.SingletonHolder.INSTANCE;
    }

    @Override
    protected final Object generate() {
        return new MtuSetter();
    }

}
