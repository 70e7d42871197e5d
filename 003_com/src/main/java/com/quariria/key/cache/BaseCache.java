package com.quariria.key.cache;

import android.content.Context;

import androidx.annotation.NonNull;

/**
 * Base of the in-memory caches: init reloads when the cached id changed,
 * reload reads the stored values, onSave writes them back.
 */
public abstract class BaseCache {
    /**
     * Returns the cache itself so calls can be chained after initialising.
     */
    public abstract BaseCache init(@NonNull Context context);

    protected abstract BaseCache reload(@NonNull Context context);

    public abstract void onSave(@NonNull Context context);
}
