/*
 * Size-bounded map that keeps entries in access order and, on each insert past maxSize, evicts the
 * least recently accessed entry, releasing it first when it is a CacheEntry.
 */
package com.quariria.key.components.dependence.cache;

import com.quariria.key.components.dependence.ble.fastble.core.CacheEntry;

import java.util.LinkedHashMap;
import java.util.Map;

public final class LruCache<K, V> extends LinkedHashMap<K, V> {
    private final int maxSize;

    public LruCache(int maxSize) {
        // For maxSize 10 the initial capacity is ceil(13.33)+1 = 15, so the map holds the 11th
        // entry before eviction without resizing; the true flag orders entries by access.
        super(((int) Math.ceil(maxSize / 0.75)) + 1, 0.75f, true);
        this.maxSize = maxSize;
    }

    @Override
    protected final boolean removeEldestEntry(Map.Entry<K, V> entry) {
        // Release the evicted value before it is dropped from the map
        if (size() > this.maxSize && (entry.getValue() instanceof CacheEntry)) {
            ((CacheEntry) entry.getValue()).release();
        }
        // LinkedHashMap calls this after each insertion, so at most one entry leaves per put.
        return size() > this.maxSize;
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<K, V> entry : entrySet()) {
            sb.append(String.format("%s:%s ", entry.getKey(), entry.getValue()));
        }
        return sb.toString();
    }
}
