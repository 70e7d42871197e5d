package com.quariria.key.business.vehicle;

import android.text.TextUtils;

import java.util.HashMap;

/**
 * Cache of byte arrays by key
 */
public class ByteArrayCache {
    /**
     * Entries of cache bytes
     */
    private HashMap<String, byte[]> entries;

    /**
     * Singleton instance
     */
    private static volatile ByteArrayCache instance;

    /**
     * Add array into cache
     *
     * @param key     item key
     * @param element for cache
     * @see ByteArrayCache#get(String)
     */
    public final void put(String key, byte[] element) {
        // Empty or null keys are dropped silently, so get on such a key always yields an empty
        // array.
        if (TextUtils.isEmpty(key)) {
            return; // Do nothing
        }

        if (null == element) {
            // Null is stored as an empty array so that get never hands back null.
            element = new byte[0];
        }

        // Create new one from copying
        byte[] copy = new byte[element.length];
        System.arraycopy(element, 0, copy, 0, element.length);

        entries.put(key, copy);
    }

    /**
     * Get array from cache
     *
     * @param key item key
     * @return if exists cache, return data else return empty bytes
     * @see ByteArrayCache#put(String, byte[])
     */
    public final byte[] get(String key) {
        byte[] result = new byte[0];
        if (TextUtils.isEmpty(key)) {
            return result;
        }
        if (entries.containsKey(key)) {
            // The stored array itself is returned, not a copy, so callers writing into it change
            // the cache.
            result = entries.get(key);
        }

        // You will never get a null bytes array
        if (null == result) {
            result = new byte[0];
        }
        return result;
    }

    /**
     * Singleton constructor
     */
    private ByteArrayCache() {
        entries = new HashMap<>();
    }

    /**
     * Get default instance
     *
     * @return instance
     */
    public static ByteArrayCache getInstance() {
        if (null == instance) {
            synchronized (ByteArrayCache.class) {
                if (null == instance) {
                    instance = new ByteArrayCache();
                }
            }
        }
        return instance;
    }
}
