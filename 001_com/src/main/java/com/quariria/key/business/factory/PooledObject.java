/*
 * Declares an empty final type with no state or behavior, which ObjectPool's generate hook
 * instantiates.
 */
package com.quariria.key.business.factory;

public final class PooledObject {
}
