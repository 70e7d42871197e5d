/*
 * Base MTU result callback whose onResult ignores both arguments, so it can act as a no-op
 * fallback.
 */
package com.quariria.key.ble.mtu;

import com.quariria.key.exception.QuaririaException;

public class MtuCallback {
    public void onResult(boolean success, QuaririaException exception) {
        return;
    }
}
