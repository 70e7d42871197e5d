/*
 * Receives BleService's report of whether an MTU change succeeded.
 */
package com.quariria.key.multi.business.core.callback;

public interface DKMtuCallback {
    void onSetMtuResult(boolean result);
}
