/*
 * Gives one shared pool instance, created when getInstance first loads the holder class. The
 * generate override supplies a fresh PooledObject each time BaseMultiton asks for one.
 */
package com.quariria.key.business.pool;

import com.quariria.key.framework.BaseMultiton;

/**
 * 对象池管理类
 *
 */
public final class BleObjectPool extends BaseMultiton {

    public static BleObjectPool getInstance() {
        return InstanceHolder.INSTANCE;
    }

    static final class InstanceHolder {
        private static BleObjectPool INSTANCE = new BleObjectPool();
    }


    @Override
    protected final Object generate() {
        return new PooledObject();
    }
}
