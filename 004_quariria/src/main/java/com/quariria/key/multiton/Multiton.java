/*
 * Keeps one lazily generated instance per VIN in a ConcurrentHashMap, created by the subclass's
 * generate on first get.
 */
package com.quariria.key.multiton;

import java.util.concurrent.ConcurrentHashMap;

public abstract class Multiton<T> {

    private ConcurrentHashMap<String, T> pool = new ConcurrentHashMap<>();

    /**
     * 生成实例
     */
    protected abstract T generate();


    /**
     * 获取实例对象
     *
     */
    public T get(String vin){
        T instance;
        // Later calls with the same VIN return the stored instance. A null VIN throws
        // NullPointerException from ConcurrentHashMap.
        if ((instance = pool.get(vin)) == null) {
            instance = generate();
            pool.put(vin, instance);
        }
        return instance;
    }

    protected ConcurrentHashMap<String, T> getMultitonPool() {
        return pool;
    }

}
