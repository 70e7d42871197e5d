/*
 * Abstract base for repeating BLE scans. The Builder picks the Lollipop or Kitkat subclass by SDK
 * level. startScan checks the adapter, the enabled state, BLE support and the callback, and
 * reports the first failure through onFail. Otherwise executeScan arms a timeout of mScanPeriod on
 * the constructing thread's handler and calls onStart, and a subclass starts the real scan. When
 * the timeout fires, stopScan posts startScan to the main looper after 1000 ms. With the default
 * 10000 ms period, each cycle lasts about 11 seconds, repeating until cancelScan removes the
 * pending timeout and the pending restart.
 */
package com.quariria.key.compat.stone.business.blebusiness.bluetooth.scanner;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.quariria.key.compat.stone.business.blebusiness.bluetooth.model.DKBleDevice;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.tools.BleTool;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public abstract class DKBleScanner {

    /**
     * May be null. Each non-empty entry becomes a name filter in getFilterList.
     */
    private String[] deviceNames;
    private String deviceAddress = "";
    private Handler handler;

    /**
     * Package-visible for the subclasses. It is null when the Bluetooth service is missing, and
     * checkScanner fetches it again in that case.
     */
    BluetoothAdapter bluetoothAdapter;

    private Runnable scannerRunnable = new Runnable() {
        @Override
        public void run() {
            stopScan();
        }
    };
    /**
     * Length of one scan cycle in milliseconds, 10 seconds by default.
     */
    private long mScanPeriod = 10000;
    private final Handler restartHandler = new Handler(Looper.getMainLooper());

    private DKScanCallback scanCallback;
    private WeakReference<Context> weakContext;

    DKBleScanner(Context context) {
        weakContext = new WeakReference<>(context);
        bluetoothAdapter = getBluetoothAdapter(context);
        // Bound to the constructing thread's looper, so that thread must have a Looper, and the
        // period timeouts run on it.
        handler = new Handler(Looper.myLooper());
    }

    private void setScanPeriod(long period) {
        mScanPeriod = period;
    }

    private void setScanCallback(DKScanCallback scanCallback) {
        this.scanCallback = scanCallback;
    }

    private void setDeviceName(String... deviceName) {
        this.deviceNames = deviceName;
    }

    private void setDeviceAddress(String deviceAddress) {
        this.deviceAddress = deviceAddress;
    }

    /**
     * The scan period defaults to 10000 ms. The context is needed because the subclass
     * constructors query the Bluetooth system service through it.
     */
    public static class Builder {

        private long scanPeriod = 10000;
        private Context context;
        private String[] deviceName;
        private String deviceAddress;
        private DKScanCallback callback;

        public Builder setScanPeriod(long period) {
            this.scanPeriod = period;
            return this;
        }

        public Builder setContext(Context context) {
            this.context = context;
            return this;
        }

        public Builder setCallback(DKScanCallback callback) {
            this.callback = callback;
            return this;
        }

        public Builder setDeviceName(String... name) {
            deviceName = name;
            return this;
        }

        public Builder setDeviceAddress(String deviceAddress) {
            this.deviceAddress = deviceAddress;
            return this;
        }

        public DKBleScanner build() {
            DKBleScanner bleScanner;
            // API 21 and later get the BluetoothLeScanner-based subclass; older versions get the
            // Kitkat one.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                bleScanner = new DKBleScannerLollipop(context);
            } else {
                bleScanner = new DKBleScannerKitkat(context);
            }
            bleScanner.setScanPeriod(scanPeriod);
            bleScanner.setScanCallback(callback);
            bleScanner.setDeviceName(deviceName);
            bleScanner.setDeviceAddress(deviceAddress);
            return bleScanner;
        }
    }

    /**
     * 获取系统蓝牙适配器，设备没有蓝牙时返回null
     */
    private BluetoothAdapter getBluetoothAdapter(Context context) {
        final BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        if (null == manager) {
            return null;
        }
        return manager.getAdapter();
    }

    /**
     * Returns the message of the first failing precondition, in the order shown, or an empty
     * string when all pass. For example, a disabled adapter returns the disabled message before
     * BLE support or the callback is checked.
     */
    private String checkScanner() {
        if (bluetoothAdapter == null) {
            bluetoothAdapter = getBluetoothAdapter(weakContext.get());
        }

        if (bluetoothAdapter == null) {
            return "设备没有蓝牙";
        }
        if (!bluetoothAdapter.isEnabled()) {
            return "蓝牙未开启，请打开设备的蓝牙";
        }
        if (!BleTool.isBleSupport(weakContext.get())) {
            return "不支持低功耗蓝牙";
        }
        if (scanCallback == null) {
            return "需要设置扫描结果回调";
        }
        return "";
    }

    public void startScan() {
        String checkResult = checkScanner();
        // Failure messages reach the caller only when a callback is set. A missing callback makes
        // startScan return without any report.
        if (!TextUtils.isEmpty(checkResult)) {
            if (scanCallback != null) {
                scanCallback.onFail(checkResult);
            }
            return;
        }
        LogUtils.i(this, "开始扫描设备: ");
        executeScan(deviceNames);
    }

    /**
     * The base arms the period timer and signals onStart. The Lollipop subclass calls this first
     * and then starts the system scan.
     */
    protected void executeScan(String... deviceNames) {
        startTimeDown();
        if (null != scanCallback) {
            scanCallback.onStart();
        }
    }

    private void startTimeDown() {
        handler.postDelayed(scannerRunnable, mScanPeriod);
    }

    /**
     * Null or empty names are skipped. For example, {"A", "", null} yields one filter, for "A".
     */
    List<ScanFilter> getFilterList(String... deviceNames) {
        List<ScanFilter> scanFilterList = new ArrayList<>();
        if (null != deviceNames) {
            int size = deviceNames.length;
            for (int i = 0; i < size; i++) {
                String deviceName = deviceNames[i];
                if (!TextUtils.isEmpty(deviceName)) {
                    ScanFilter.Builder builder = new ScanFilter.Builder();
                    builder.setDeviceName(deviceName);
                    scanFilterList.add(builder.build());
                }
            }
        }
        return scanFilterList;
    }

    /**
     * Uses low latency scanning, adds sticky matching and all-matches callbacks on API 23 and
     * later, and limits the scan to legacy advertising on API 26 and later.
     */
    ScanSettings getScanSettings() {
        ScanSettings.Builder settingBuilder = new ScanSettings.Builder();
        settingBuilder.setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            settingBuilder.setMatchMode(ScanSettings.MATCH_MODE_STICKY);
            settingBuilder.setCallbackType(ScanSettings.CALLBACK_TYPE_ALL_MATCHES);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            settingBuilder.setLegacy(true);
        }
        return settingBuilder.build();
    }

    /**
     * Removes the pending timeout and any pending restart, which ends the cycle. The base leaves
     * the system scan to the subclasses.
     */
    public void cancelScan() {
        handler.removeCallbacks(scannerRunnable);
        restartHandler.removeCallbacksAndMessages(null);
        LogUtils.i(this, "外部调用停止扫描，不再开启新到扫描周期");
    }

    /**
     * 扫描周期到时调用，1秒后开启下一个扫描周期
     */
    protected void stopScan() {
        // Every restart goes through startScan again, so if Bluetooth has been switched off in the
        // pause, onFail is reported and no new cycle begins.
        LogUtils.i(this, "扫描周期到，内部停止扫描");
        // The restart goes to the main looper, not to the constructing thread's handler, and
        // cancelScan removes it from restartHandler.
        restartHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                LogUtils.i(this, "扫描器开启下一个扫描周期");
                startScan();
            }
        }, 1000);
    }

    /**
     * Relies on the callback being set; checkScanner makes that a precondition for starting a
     * scan.
     */
    protected void onScanning(DKBleDevice bleDevice) {
        scanCallback.onScanning(bleDevice);
    }

    protected void onScanFinished() {
        LogUtils.i(this, "扫描结束了");
        scanCallback.onFinished();
    }

    public interface DKScanCallback {

        void onStart();

        void onScanning(DKBleDevice bleDevice);

        void onFail(String errorMsg);

        void onFinished();

    }

}
