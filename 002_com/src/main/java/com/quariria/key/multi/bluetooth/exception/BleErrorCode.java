/*
 * Numeric codes placed in DKBleException: 0 for success, 16 for timeout, 17 for a general BLE
 * failure.
 */
package com.quariria.key.multi.bluetooth.exception;

public class BleErrorCode {

    public static final int ERROR_CODE_OK = 0;
    public static final int ERROR_CODE_TIMEOUT = 16;
    public static final int ERROR_CODE_BLE_EXCEPTION = 17;

}
