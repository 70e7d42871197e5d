/*
 * Holds one shared ObjectPool, created on the first getInstance call through the nested holder
 * class, and its generate hook returns a new PooledObject on each call.
 */
package com.quariria.key.business.factory;

import com.quariria.key.framework.BaseMultiton;

public final class ObjectPool extends BaseMultiton {
    static final class InstanceHolder {
        private static ObjectPool INSTANCE = new ObjectPool();
    }

    public static ObjectPool getInstance() {
        return InstanceHolder.INSTANCE;
    }

    @Override
    protected final Object generate() {
        return new PooledObject();
    }
}
