/*
 * Lazily created process-wide singleton, built with double-checked locking on a volatile field,
 * whose inherited map supplies AesAuthHelper instances through generate().
 */
package com.quariria.key.business.auth;

import com.quariria.key.container.BleConnectionMap;

public class AuthHelperHolder extends BleConnectionMap {

    private static volatile AuthHelperHolder instance = null;

    public static AuthHelperHolder getInstance() {
        if (null == instance) {
            synchronized (AuthHelperHolder.class) {
                if (null == instance) {
                    instance = new AuthHelperHolder();
                }
            }
        }
        return instance;
    }

    private AuthHelperHolder() {
    }

    @Override
    protected Object generate() {
        // Each generated helper starts with no callback and with the retry flag unset.
        return new AesAuthHelper();
    }
}
