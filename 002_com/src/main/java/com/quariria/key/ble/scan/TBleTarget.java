/*
 * Describes one scan target (brand plus vin or mac) and keeps its match and timeout state;
 * TBleScanPresenter calls onMatch for each result and the round hooks around each scan window. A
 * result counts only when a brand is set, the device name starts with it, and
 * BleDeviceHelper.matchDevice accepts the vin, mac and device; a match sets hasMatched and calls
 * back with the mac. Timeout is judged from startScanTime at each round end, only when scanTimeout
 * is positive and nothing has matched. Instances come only from Builder, since the constructor is
 * private.
 */
package com.quariria.key.ble.scan;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanResult;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.quariria.key.ble.device.BleDeviceHelper;
import com.quariria.key.tools.DKString;
import com.quariria.key.util.DLog;

/**
 * 通用的，提供单个扫描目标的数据缓存和回调。注意，该类并不处理定时器和扫描动作，只负责功能描述、
 * 目标匹配和回调。
 */
public class TBleTarget {

    private static final String TAG = "TBleTarget";
    /**
     * 扫描目标类型：1 车辆，2 充电桩
     */
    private int type;
    /**
     * 目标品牌
     */
    private String brand;
    /**
     * 目标车辆VIN
     */
    private String vin;

    /**
     * 目标停车桩Mac地址
     */
    private String mac;
    /**
     * 扫描到的特定蓝牙的名字
     */
    private String name;
    /**
     * 开始时间，从start到end，算作Target的一个可用时间片。
     */
    private long startScanTime = System.currentTimeMillis();
    /**
     * 该目标是否已经匹配，匹配后不再进行超时判断。
     */
    private boolean hasMatched = false;
    /**
     * 该目标是否已经超时，超时后会被移除并回调。
     */
    private boolean hasTimeout = false;

    /**
     * 需要寻找目标时间，结合开始扫描时间，计算是否超时，注意扫描会周期进行，不能简单使用定时器，所以这里做了前周期结束的定时检测。
     */
    private long scanTimeout;

    /**
     * May be null; every call through it is guarded.
     */
    private TScanCallback callback;

    private TBleTarget() {
    }

    public String getVin() {
        return vin;
    }

    public String getMac() {
        return mac;
    }

    /**
     * 重置可匹配状态，并重置开始扫描时间。
     */
    public void resetTargetData() {
        // hasTimeout is left unchanged.
        this.hasMatched = false;
        this.startScanTime = System.currentTimeMillis();
    }

    /**
     * 扫描结果的返回匹配，如果任务类型是车，车的VIN匹配；如果任务类型是充电桩，充电桩Mac地址一致。
     *
     * @param result 扫描结果
     */
    void onMatch(@NonNull ScanResult result) {
        BluetoothDevice device = result.getDevice();
        //没有品牌信息，不会扫描
        if (TextUtils.isEmpty(brand)) {
            return;
        }
        //扫描到无名设备，不会识别
        if (null == device || TextUtils.isEmpty(device.getName())) {
            return;
        }
        //判断品牌名字
        String deviceName = device.getName();
        // A prefix check: brand "AB" accepts a device named "AB1234" but not "XAB1234".
        if (!deviceName.startsWith(brand)) {
            return;
        }
        //判断是否是自己的设备
        if (BleDeviceHelper.matchDevice(vin, mac, device)) {
            onScanResult(result);
        }
    }

    /**
     * 扫描失败的回调。
     *
     * @param errorCode 扫描错误码
     */
    void onScanFailed(int errorCode) {
        if (null != callback) {
            callback.onScanFailed(errorCode);
        }
    }

    private void resetStartScanTime() {
        this.startScanTime = System.currentTimeMillis();
    }

    /**
     * 扫描回合开始的回调，第一回合时开始的扫描
     */
    void onScanRoundStart() {
        // Nothing in this class sets startScanTime to 0, so this normally keeps the time from
        // construction or reset.
        if (this.startScanTime == 0) {
            resetStartScanTime();
        }
        DLog.d(TAG, "onScanRoundStart");
    }

    /**
     * 扫描回合结束的回调，未匹配且超过了超时限制，才算超时。
     */
    void onScanRoundOver() {
        if (hasMatched) {
            return;
        }
        // A timeout of 0 or less makes the target wait without limit.
        if (scanTimeout <= 0) {
            return;
        }
        // Example: scanTimeout 10000 and rounds ending about 5000 and 12000 ms after creation;
        // 5000 is not over the limit, so the timeout is only flagged at 12000.
        long timeSpent = System.currentTimeMillis() - startScanTime;
        if (timeSpent > scanTimeout) {
            // Only ever set to true here; the presenter then removes the target and calls
            // callTimeout.
            hasTimeout = true;
        }
    }

    /**
     * 匹配成功后的调用，回调，回调后状态为已经匹配。
     *
     * @param result 交互结果
     */
    private void onScanResult(@NonNull ScanResult result) {
        hasMatched = true;
        if (null != callback) {
            // Passes this target's mac, which is null if the builder never set one.
            callback.onScanResult(result, getMac());
        } else {
            DLog.d(TAG, "扫描到设备，但是无回调~~~");
        }
    }

    /**
     * 获取扫描目标的完整描述信息（调试时打印一下）
     *
     * @return 目标信息描述
     */
    public String getDescription() {
        String typeString = "";
        if (type == 1) {
            typeString = "vehicle, ";
        } else if (type == 2) {
            typeString = "pile, ";
        }
        // isSame compares these strings, so targets with equal type, brand, vin, mac and name are
        // duplicates; the vin enters through DKString.captchaString, so equality depends on that
        // function's output.
        return "Scan Target : " + typeString +
                (com.quariria.key.util.TextUtils.isNotEmpty(brand) ? (brand + ", ") : "") +
                (com.quariria.key.util.TextUtils.isNotEmpty(vin) ? (DKString.captchaString(vin) + ", ") : "") +
                (com.quariria.key.util.TextUtils.isNotEmpty(mac) ? (mac + ", ") : "") +
                (com.quariria.key.util.TextUtils.isNotEmpty(name) ? (name + ", ") : "");
    }

    /**
     * 判断是否是相同的扫描目标
     *
     * @param target 另一个扫描参数
     * @return true = 无区别
     */
     boolean isSame(TBleTarget target) {
        // A null target never counts as a duplicate.
        if (null == target) {
            return false;
        }
        return getDescription().equals(target.getDescription());
    }

    boolean isHasTimeout() {
        return hasTimeout;
    }

    /**
     * 调用超时回调，利于上层进行设计状态处理。
     */
    void callTimeout() {
        if (null != callback) {
            // A timeout reaches the caller as onScanFailed with code 201, not through a separate
            // method.
            callback.onScanFailed(TScanErrorCode.SCAN_FAIL_TIMEOUT);
        }
    }

    /**
     * 目标的命名，用于查找
     *
     * @return Name
     */
    public String getTargetName() {
        // Unlike getDescription, brand is added unconditionally, so a null brand shows as the text
        // "null".
        return brand + (com.quariria.key.util.TextUtils.isNotEmpty(vin) ? vin : "")
                + (com.quariria.key.util.TextUtils.isNotEmpty(mac) ? mac : "")
                + (com.quariria.key.util.TextUtils.isNotEmpty(name) ? name : "");
    }

    /**
     * scanTarget的创建建造者类
     */
    public static class Builder {

        private int type;
        private String brand;
        private String vin;
        private String mac;
        private String name;
        private long scanTimeout;
        private TScanCallback callback;

        public Builder() {
        }

        public Builder setType(int type) {
            this.type = type;
            return this;
        }

        public Builder setBrand(String brand) {
            this.brand = brand;
            return this;
        }

        public Builder setVin(String vin) {
            this.vin = vin;
            return this;
        }

        public Builder setMac(String mac) {
            this.mac = mac;
            return this;
        }

        public Builder setName(String name) {
            this.name = name;
            return this;
        }

        public Builder setScanTimeout(long timeout) {
            this.scanTimeout = timeout;
            return this;
        }

        public Builder setCallback(TScanCallback callback) {
            this.callback = callback;
            return this;
        }

        /**
         * Copies every builder field; startScanTime is set as the new target is built here.
         */
        public TBleTarget create() {
            TBleTarget target = new TBleTarget();
            target.type = type;
            target.brand = brand;
            target.vin = vin;
            target.mac = mac;
            target.name = name;
            target.scanTimeout = scanTimeout;
            target.callback = this.callback;
            return target;
        }
    }
}
