package com.quariria.key.cache;

import android.content.Context;

import androidx.annotation.NonNull;

/**
 * Contract for the caches: init loads at most once per identity, reload always reads storage, and
 * onSave writes memory back.
 */
public abstract class BaseCache {
    /**
     * 加载缓存数据
     *
     * @param context Context
     * @return 当前Cache对象（方便链式调用）
     */
    public abstract BaseCache init(@NonNull Context context);

    /**
     * 重新加载
     *
     * @param context Context
     * @return 当前Cache对象（方便链式调用）
     */
    protected abstract BaseCache reload(@NonNull Context context);

    /**
     * 保存缓存数据
     *
     * @param context Context
     */
    public abstract void onSave(@NonNull Context context);
}
