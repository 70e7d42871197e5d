/*
 * Process-wide holder of AESAuthHelper instances. It is created lazily with double-checked locking
 * on a volatile field, and generate supplies each new helper that BaseMultiton asks for.
 */
package com.quariria.key.business.auth;

import com.quariria.key.framework.BaseMultiton;

public class AESAuthWrapper extends BaseMultiton<AESAuthHelper> {

    private volatile static AESAuthWrapper instance;

    private AESAuthWrapper() {
    }

    public static AESAuthWrapper init() {
        if (instance == null) {
            synchronized (AESAuthWrapper.class) {
                if (instance == null) {
                    instance = new AESAuthWrapper();
                }
            }
        }
        return instance;
    }

    @Override
    protected AESAuthHelper generate() {
        return new AESAuthHelper();
    }
}
