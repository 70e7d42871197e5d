/*
 * Callback interface that reports a connection outcome as an integer result code.
 */
package com.quariria.key.compat.stone.business.blebusiness.bluetooth.callback;

public interface IBleManagerCallback {
    void onConnected(int resultCode);
}
