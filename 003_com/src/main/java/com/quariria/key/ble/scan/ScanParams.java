/*
 * Holds one scan target, built through ScanParamsBuilder, along with its per-round result state.
 * onScanResult filters each result by name prefix and then by BleDeviceHelper.matchDevice, setting
 * found and forwarding the match to the listener. checkTimeout marks the target timed out once
 * more than timeout milliseconds pass since roundStartTime without a match. describe gives a log
 * string of the set fields.
 */
package com.quariria.key.ble.scan;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanResult;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.quariria.key.compat.stone.business.listener.BleScanListener;
import com.quariria.key.ble.device.BleDeviceHelper;
import com.quariria.key.tools.DKString;
import com.quariria.key.util.DLog;

public class ScanParams {
    /** 扫描超时的开始时间 */
    private long roundStartTime = System.currentTimeMillis();

    /** 扫描目标类型：车、充电桩 */
    private int targetType;
    /** 设备名前缀 */
    private String namePrefix;
    private String identifier;
    private String deviceId;
    private String remark;

    /** 扫描超时时间 */
    private long timeout;
    /** 扫描结果回调 */
    private BleScanListener     listener;
    /** 本轮扫描是否找到目标 */
    private boolean found;
    /** 本轮扫描是否超时 */
    private boolean timedOut;

    private ScanParams() {}

    public final String getIdentifier() {
        return this.identifier;
    }

    public final String getDeviceId() {
        return this.deviceId;
    }

    /**
     * 本次扫描结果
     *
     * @param result 扫描到的设备
     */
    final void onScanResult(@NonNull ScanResult result) {
        BluetoothDevice device = result.getDevice();

        //是否设置了过虑的设备名前缀{@link ScanParamsBuilder#setNamePrefix(String)}
        if (TextUtils.isEmpty(namePrefix)) {
            return;
        }
        //未拿到对端设备名则忽略
        if (device == null || TextUtils.isEmpty(device.getName())) {
            return;
        }
        //此次扫描到的设备名前缀是否和预置的是一个前缀？也就是说是不是我要扫描的
        if (!device.getName().startsWith(namePrefix)) {
            return;
        }

        //标识与设备ID是否匹配？
        if (BleDeviceHelper.matchDevice(identifier, deviceId, device)) {
            // found stays true once set, and checkTimeout then never marks this target timed out.
            found = true;
            if (listener != null) {
                listener.onScanResult(result, this.deviceId);
            } else {
                DLog.d("TBleTarget", "扫描到设备，但是无回调~~~");
            }
        }
    }

    /** 通知扫描失败 */
    final void notifyScanFailed(int error) {
        if (listener != null) {
            listener.onScanFailed(error);
        }
    }

    /** 开始扫描需要标志一下时间 */
    final void markRoundStart() {
        // Only a zero start time is replaced, so a start time that is already set is kept across
        // rounds.
        if (roundStartTime == 0) {
            roundStartTime = System.currentTimeMillis();
        }
        DLog.d("TBleTarget", "onScanRoundStart");
    }

    /** 判断是否超时 */
    final void checkTimeout() {
        if (found) {
            return;
        }
        // A timeout of 0 or less disables the check; 0 is the default unless setDefaultTimeout was
        // called.
        if (timeout <= 0) {
            return;
        }

        // Example: start at 1000 and now 11500 gives 10500, which exceeds 10000, so the target is
        // timed out.
        if (System.currentTimeMillis() - roundStartTime > timeout) {
            timedOut = true;
        }
    }

    public final String describe() {
        String type = "";
        if (targetType == 1) {
            type = "vehicle, ";
        } else if (targetType == 2) {
            type = "pile, ";
        }

        // Example: vehicle with prefix "AB" and deviceId "d1" gives "Scan Target : vehicle, AB,
        // d1, ". Empty fields are left out and the identifier goes through DKString.captchaString.
        return "Scan Target : "
                + type
                + (com.quariria.key.util.TextUtils.isNotEmpty(namePrefix) ? (namePrefix + ", ") : "")
                + (com.quariria.key.util.TextUtils.isNotEmpty(identifier)
                ? (DKString.captchaString(identifier) + ", ")
                : "")
                + (com.quariria.key.util.TextUtils.isNotEmpty(deviceId) ? (deviceId + ", ") : "")
                + (com.quariria.key.util.TextUtils.isNotEmpty(remark) ? (remark + ", ") : "");
    }

    final boolean isTimedOut() {
        return timedOut;
    }

    /**
     * Reports the fixed code 201 to the listener.
     */
    final void notifyDefaultFailure() {
        if (listener != null) {
            listener.onScanFailed(201);
        }
    }

    /**
     * Unset fields stay at 0 or null. The builder sets the target type only through setVehicle
     * (1), and the timeout only through setDefaultTimeout.
     */
    public static final class ScanParamsBuilder {
        private int targetType;
        /** 过滤的设备前缀名称 */
        private String namePrefix;
        private String identifier;
        private String deviceId;
        private String remark;
        private long timeout;
        private BleScanListener listener;

        public final ScanParamsBuilder setVehicle() {
            targetType = 1;
            return this;
        }

        public final ScanParamsBuilder setRemark(String id) {
            remark = id;
            return this;
        }

        public final ScanParamsBuilder setDeviceId(String id) {
            deviceId = id;
            return this;
        }

        /** 设置扫描设备前缀 */
        public final ScanParamsBuilder setNamePrefix(String prefix) {
            namePrefix = prefix;
            return this;
        }

        public final ScanParamsBuilder setIdentifier(String vin) {
            this.identifier = vin;
            return this;
        }

        /**
         * 每轮扫描的超时时间 , 默认10s
         */

        public final ScanParamsBuilder setDefaultTimeout() {
            timeout = 10000L;
            return this;
        }

        /** 设置扫描结果回调 */
        public final ScanParamsBuilder setListener(BleScanListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Each build returns a new target with its own start time and found state.
         */
        public final ScanParams build() {
            ScanParams params = new ScanParams();
            params.targetType = this.targetType;
            params.namePrefix = this.namePrefix;
            params.identifier = this.identifier;
            params.deviceId = this.deviceId;
            params.remark = this.remark;
            params.timeout = this.timeout;
            params.listener = this.listener;

            return params;
        }
    }

}
