/*
 * Singleton factory whose generate builds a new MtuSetter on every call. The nested Holder delays
 * creating the factory until getInstance first runs, and JVM class initialization makes that
 * creation happen once.
 */
package com.quariria.key.ble.mtu;

import com.quariria.key.base.LazySingleton;

public final class MtuSetterFactory extends LazySingleton {

    private MtuSetterFactory() {
    }

    public static MtuSetterFactory getInstance() {
        return Holder.instance;
    }

    @Override
    protected final Object generate() {
        return new MtuSetter();
    }

    static final class Holder {
        private static final MtuSetterFactory instance = new MtuSetterFactory();
    }
}
