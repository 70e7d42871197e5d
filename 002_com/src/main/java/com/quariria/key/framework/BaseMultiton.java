/*
 * Keeps one instance per string key in a concurrent map, creating it with the subclass's generate
 * on the first get for that key.
 */
package com.quariria.key.framework;

import java.util.concurrent.ConcurrentHashMap;

/**
 * 多例模式：同一key的实例唯一
 */
public abstract class BaseMultiton<T> {


    private ConcurrentHashMap<String, T> pool;

    public BaseMultiton() {
        pool = new ConcurrentHashMap<>();
    }


    /**
     * A null key throws NullPointerException, because ConcurrentHashMap rejects null keys.
     */
    public T get(String key) {

        T instance = pool.get(key);

        if (null == instance) {
            instance = generate();
            pool.put(key, instance);
        }
        return instance;
    }

    protected abstract T generate();

    protected ConcurrentHashMap<String, T> getMultitonPool() {
        return pool;
    }

}
