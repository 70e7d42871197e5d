/*
 * Holds the outcome of an MTU negotiation; onResult does nothing unless overridden.
 */
package com.quariria.key.ble.mtu;

import com.quariria.key.exception.QuaririaException;

public class BleMTUSetCallback {
    public void onResult(boolean result, QuaririaException quaririaException) {
    }
}
