/*
 * Callback interface with one method that hands over a received byte array.
 */
package com.quariria.key.compat.stone.business.blebusiness.bluetooth.callback;

public interface DKBleReceiverCallback {
    void onReceiveData(byte[] data);
}
