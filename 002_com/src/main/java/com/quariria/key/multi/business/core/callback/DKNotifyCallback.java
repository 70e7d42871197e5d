/*
 * Receives BleService's report of whether opening notify succeeded.
 */
package com.quariria.key.multi.business.core.callback;

public interface DKNotifyCallback {
    void onNotifyResult(boolean result);
}
