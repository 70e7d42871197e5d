/*
 * Lazily created process-wide singleton, built with double-checked locking on a volatile field;
 * its generate override returns a new AESAuthHelper each time the base class calls it.
 */
package com.quariria.key.business.auth;

import com.quariria.key.framework.BaseMultiton;

public class AESAuthHelperFactory extends BaseMultiton {
    private AESAuthHelperFactory() {
    }

    public static AESAuthHelperFactory getInstance() {
        if (null == instance) {
            synchronized (AESAuthHelperFactory.class) {
                if (null == instance) {
                    instance = new AESAuthHelperFactory();
                }
            }
        }
        return instance;
    }

    private volatile static AESAuthHelperFactory instance;

    @Override
    protected Object generate() {
        return new AESAuthHelper();
    }
}
