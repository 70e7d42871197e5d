/*
 * Empty object type that BleObjectPool's generate hook creates as pool entries.
 */
package com.quariria.key.business.pool;

public final class PooledObject {

    public PooledObject() {
    }
}
