/*
 * Fans out one BLE scan's callbacks to a set of ScanParams targets, keyed by target id. Targets
 * are added with addTarget, told about the start through startAll, and given every scan result and
 * eligible scan failure. They are removed in cleanup once finished, or after a failure is passed
 * to them. Both lists are CopyOnWriteArrayList, so removing an element inside a loop iterates over
 * a snapshot without ConcurrentModificationException.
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

public final class TargetScanCallback extends ScanCallback {

    /**
     * Registered targets; ids stay unique because addTarget rejects a repeated id.
     */
    private CopyOnWriteArrayList<ScanParams> targets = new CopyOnWriteArrayList<>();

    /**
     * Device names already logged in the current scan, used only to log each name once; cleanup
     * empties it.
     */
    private CopyOnWriteArrayList<String> scannedNames = new CopyOnWriteArrayList<>();

    final void addTarget(@NonNull ScanParams target) {
        DLog.d("TBleScanPresenter", "添加" + target.getTargetId());

        // The loop does not stop at the first match; one match is enough to reject. For example,
        // adding a second target with id A while A is registered logs addTarget fail and leaves
        // the list unchanged.
        boolean existed = false;
        for (ScanParams item : targets) {
            if (target == null ? false : item.getTargetId().equals(target.getTargetId())) {
                existed = true;
            }
        }

        if (existed) {
            DLog.d("TBleScanPresenter", "addTarget fail : " + target.getTargetId());
            return;
        }
        targets.add(target);

    }

    final void removeTarget(@NonNull ScanParams target) {
        targets.remove(target);
    }

    final void startAll() {
        for (ScanParams target : targets) {
            target.onScanStarted();
        }
    }

    final void cleanup() {
        // Every target is told the scan stopped; only those whose isFinished is true are removed
        // and released, and the rest stay for the next scan.
        for (ScanParams target : targets) {
            target.onScanStopped();
            if (target.isFinished()) {
                DLog.d("TBleScanPresenter", "移除" + target.getTargetId());
                targets.remove(target);
                target.release();
            }
        }
        scannedNames.clear();
    }

    final boolean hasTargets() {
        return targets.size() > 0;
    }

    @Override
    public final void onBatchScanResults(List<ScanResult> results) {
        super.onBatchScanResults(results);

        DLog.d("TBleScanPresenter", "onBatchScanResults " + results.size());
    }

    @Override
    public final void onScanFailed(int errorCode) {
        super.onScanFailed(errorCode);
        DLog.e("TBleScanPresenter", "onScanFailed " + errorCode);

        // Codes below 101 are only logged and targets are kept. Codes of 101 and above go to each
        // target, which is then dropped from the list.
        boolean internalError = errorCode < 101;
        if (internalError) {
            DLog.e("TBleScanPresenter", "internal scan error");
        } else {
            for (ScanParams params : targets) {

                params.onScanFailed(errorCode);

                targets.remove(params);
            }
        }
    }

    @Override
    public final void onScanResult(int callbackType, ScanResult result) {
        super.onScanResult(callbackType, result);

        if (result != null) {
            BluetoothDevice device = result.getDevice();
            if (device != null) {
                String name = device.getName();
                if (TextUtils.isNotEmpty(name)) {
                    if (!scannedNames.contains(name)) {
                        scannedNames.add(name);
                        DLog.d("TBleScanPresenter", "onScan " + name);
                    }
                }

            }
        }


        // Every target gets each result, including a null one, whether or not the name was seen
        // before.
        for (ScanParams target : targets) {
            target.onScanResult(result);
        }
    }

}
