/*
 * Callback interface with one method that reports a notify result as a success flag.
 */
package com.quariria.key.compat.stone.business.blebusiness.bluetooth.callback;

public interface DKBleNotifyCallback {
    void onNotifyResult(boolean success);
}
