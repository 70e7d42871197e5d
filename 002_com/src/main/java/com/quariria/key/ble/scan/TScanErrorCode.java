/*
 * Failure codes for TScanCallback.onScanFailed; TBleScanPresenter passes codes of 101 and up to
 * targets and only logs lower ones.
 */
package com.quariria.key.ble.scan;

public class TScanErrorCode {

    public static final int SCAN_FAIL_INVALID_PARAMETER = 101;

    public static final int SCAN_FAIL_BLE_DISABLE = 102;

    public static final int SCAN_FAIL_BLE_NOT_SUPPORT = 103;

    /**
     * Sent by TBleTarget.callTimeout when a target times out.
     */
    public static final int SCAN_FAIL_TIMEOUT = 201;
}
