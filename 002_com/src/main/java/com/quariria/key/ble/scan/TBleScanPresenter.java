/*
 * Acts as the ScanCallback passed to the platform scanner and fans each scan event out to the
 * registered TBleTarget list. TBleScanner drives it: onScanRoundStart before each startScan,
 * onScanRoundOver before stopScan, and shouldContinueScan to decide whether the periodic task
 * keeps running. Targets leave the list on timeout, on a failure code of 101 or more, or through
 * removeTarget; a match alone does not remove one. The copy-on-write lists let callbacks remove
 * entries while a loop walks a snapshot.
 */
package com.quariria.key.ble.scan;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;

import androidx.annotation.NonNull;

import com.quariria.key.util.DLog;
import com.quariria.key.util.TextUtils;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 一个周期性扫描动作过程中，遍历所有注册的TBleTarget进行匹配，匹配成功后回调
 */
public class TBleScanPresenter extends ScanCallback {

    private static final String TAG = "TBleScanPresenter";
    /**
     * 待匹配的任务列表
     */
    private CopyOnWriteArrayList<TBleTarget> targetList = new CopyOnWriteArrayList<>();

    /**
     * Names already logged in the current round, so each device name is printed once per round.
     */
    private CopyOnWriteArrayList<String> scanLogList = new CopyOnWriteArrayList<>();

    /**
     * 添加一个待匹配的TBleTarget
     *
     * @param target 待匹配的TBleTarget
     */
    void addTarget(@NonNull TBleTarget target) {
        DLog.d(TAG, "添加" + target.getDescription());
        // Duplicates are judged by isSame, which compares description strings, so a second target
        // differing only in callback or timeout is dropped.
        boolean ret = false;
        for (TBleTarget item : targetList) {
            if (item.isSame(target)) {
                ret = true;
            }
        }
        if (ret) {
            DLog.d(TAG, "addTarget fail : " + target.getDescription());
            return;
        }
        targetList.add(target);
    }

    /**
     * 移除一个待匹配的TBleTarget
     *
     * @param target 待匹配的TBleTarget
     */
    void removeTarget(@NonNull TBleTarget target) {
        // TBleTarget does not override equals, so only this exact instance is removed, not an
        // isSame duplicate.
        targetList.remove(target);
    }

    /**
     * 扫描周期开始时调用（一个周期性扫描动作中可能包含多个扫描周期，超时需要从最后一个扫描周期重新计算。）
     */
    void onScanRoundStart() {
        for (TBleTarget item : targetList) {
            item.onScanRoundStart();
        }
    }

    /**
     * 扫描周期结束时调用（一般超时计算、回调移除等操作，都应该在此时进行）
     */
    void onScanRoundOver() {
        // The loop walks a snapshot, so removing inside it is allowed and every target still gets
        // onScanRoundOver.
        for (TBleTarget target : targetList) {
            target.onScanRoundOver();
            //扫描超时的target移除，并且回调
            if (target.isHasTimeout()) {
                DLog.d(TAG, "移除" + target.getDescription());
                targetList.remove(target);
                // Removing before calling back means a timeout handler that registers an equal
                // target again is not rejected as a duplicate.
                target.callTimeout();
            }
        }
        // Resets the once-per-round name log for the next round.
        scanLogList.clear();
    }


    /**
     * 判断扫描是否应该继续
     *
     * @return 是否还有待匹配的目标
     */
    boolean shouldContinueScan() {
        return targetList.size() > 0;
    }

    @Override
    public void onBatchScanResults(List<ScanResult> results) {
        super.onBatchScanResults(results);
        DLog.d(TAG, "onBatchScanResults " + results.size());
    }

    @Override
    public void onScanFailed(int errorCode) {
        super.onScanFailed(errorCode);

        DLog.e(TAG, "onScanFailed " + errorCode);
        //小于101的错误码只记录，不回调
        if (isInternalErrorCode(errorCode)) {
            DLog.e(TAG, "internal scan error");
        } else {
            //其余错误回调给所有目标并移除
            for (TBleTarget target : targetList) {
                // Each target hears the code and is dropped; the snapshot iteration lets the
                // removal happen mid-loop.
                target.onScanFailed(errorCode);
                targetList.remove(target);
            }
        }
    }

    /**
     * 扫描回调的处理
     *
     * @param callbackType 扫描类型
     * @param result 扫描结果
     */
    @Override
    public void onScanResult(int callbackType, ScanResult result) {
        super.onScanResult(callbackType, result);
        logScanResult(result);
        // Every target checks the result on its own, so one advertisement can match several
        // targets.
        for (TBleTarget target : targetList) {
            target.onMatch(result);
        }
    }

    private void logScanResult(ScanResult scanResult) {
        if (null == scanResult) {
            return;
        }

        BluetoothDevice bluetoothDevice = scanResult.getDevice();

        if (null == bluetoothDevice) {
            return;
        }

        String name = bluetoothDevice.getName();

        // Devices without a name are not logged.
        if (TextUtils.isNotEmpty(name)) {
            if (scanLogList.contains(name)) {
                return;
            } else {
                scanLogList.add(name);
            }
            DLog.d(TAG, "onScan " + name);
        }
    }

    private boolean isInternalErrorCode(int errorCode) {
        // For example, code 6 counts as internal, while 101, 102, 103 and 201 are passed on to
        // targets.
        return errorCode < TScanErrorCode.SCAN_FAIL_INVALID_PARAMETER;
    }
}
