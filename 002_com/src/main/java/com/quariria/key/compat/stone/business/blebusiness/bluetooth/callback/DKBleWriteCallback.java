/*
 * Callback interface that reports a write result as a flag, a byte array and an error text.
 */
package com.quariria.key.compat.stone.business.blebusiness.bluetooth.callback;

public interface DKBleWriteCallback {
    void onWriteResult(boolean success, byte[] data, String errorInfo);
}
