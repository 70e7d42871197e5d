/*
 * Callback interface with one method that reports an MTU setting result as a success flag.
 */
package com.quariria.key.compat.stone.business.blebusiness.bluetooth.callback;

public interface DKBleSetMtuCallback {
    void onSetMtuResult(boolean success);
}
