/*
 * Process-wide singleton, created lazily with double-checked locking, whose Multiton generate()
 * supplies new ActivateComponentImpl instances.
 */
package com.quariria.key.business.activate;

import com.quariria.key.multiton.Multiton;

/**
 * 激活组件管理
 * 
 */
public class ActivateComponentHolder extends Multiton {

    /**
     * volatile lets double-checked locking publish a fully constructed instance to threads that
     * skip the lock.
     */
    private static volatile ActivateComponentHolder instance;

    private ActivateComponentHolder() {}

    public static ActivateComponentHolder getInstance() {
        if (null == instance) {
            synchronized (ActivateComponentHolder.class) {
                if (null == instance) {
                    instance = new ActivateComponentHolder();
                }
            }
        }
        return instance;
    }

    @Override
    protected Object generate() {
        return new ActivateComponentImpl();
    }


}
