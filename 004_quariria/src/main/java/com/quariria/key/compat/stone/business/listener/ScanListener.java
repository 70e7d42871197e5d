/*
 * Deprecated scan callback that adds scan-result and scan-failure methods to ResultCallback, so
 * implementers supply all four methods.
 */
package com.quariria.key.compat.stone.business.listener;

import android.bluetooth.le.ScanResult;

import com.quariria.key.compat.stone.callback.ResultCallback;

/**
 * 扫描监听
 */

@Deprecated
public interface ScanListener extends ResultCallback {


    void onScanResult(ScanResult scanResult, String versionResult);

    /**
     * 扫描失败
     *
     * @param errorCode 错误码
     */
    void onScanFailed(int errorCode);


}
