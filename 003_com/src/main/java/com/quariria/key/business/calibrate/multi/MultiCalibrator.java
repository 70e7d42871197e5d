/*
 * Runs one multi-module BLE calibration at a time through a singleton. startCalibrate checks
 * prerequisites and the vehicle connection, schedules timeout task 1400, and sends a PKI or plain
 * calibration request based on the vehicle's key policy. The outcome arrives through the write
 * callback, one of two protocol listeners, or the timeout. The calibrating flag and the stored
 * callback are shared state across all of these. Result -13 is success, 90 is an acknowledgement
 * that leaves the run open, and any other result fails with 7002.
 */
package com.quariria.key.business.calibrate.multi;

import android.text.TextUtils;

import com.quariria.key.ble.BleBizConnector;
import com.quariria.key.ble.BleEventDispatcher;
import com.quariria.key.ble.advertising.BleAdvertisingMonitor;
import com.quariria.key.ble.bean.BleWholeProtocol;
import com.quariria.key.ble.bean.recv.BleMultiCalibrationResponse;
import com.quariria.key.ble.bean.recv.BlePKIMultiCalibrationResponse;
import com.quariria.key.ble.bean.send.BleMultiCalibrationRequest;
import com.quariria.key.ble.bean.send.BlePKIMultiCalibrationRequest;
import com.quariria.key.ble.resend.BleDataSender;
import com.quariria.key.ble.resend.BleProtocolListener;
import com.quariria.key.business.InitBusiness;
import com.quariria.key.business.VehicleConnector;
import com.quariria.key.business.vehicle.VehicleConnectionPool;
import com.quariria.key.business.bean.QuaririaVehicleProperty;
import com.quariria.key.cache.BleCalibrateCache;
import com.quariria.key.callback.QuaririaCallback;
import com.quariria.key.compat.stone.business.timer.TimerScheduler;
import com.quariria.key.compat.stone.business.timer.TimeoutTask;
import com.quariria.key.compat.stone.business.listener.BleScanListener;
import com.quariria.key.compat.stone.business.precheck.PrerequisiteChecker;
import com.quariria.key.components.dependence.ble.write.callback.BleWriteCallback;
import com.quariria.key.components.dependence.ble.write.error.WriteError;
import com.quariria.key.components.dependence.error.BleException;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.config.SDKConfigManager;
import com.quariria.key.exception.QuaririaException;
import com.quariria.key.factory.BleDeviceFactory;
import com.quariria.key.tools.DKString;

public final class MultiCalibrator {

    private static MultiCalibrator instance = new MultiCalibrator();
    /**
     * Set to true before the prechecks, so a second call made during a run is rejected. It is
     * cleared only by notifyFailure or by a -13 result.
     */
    boolean calibrating = false;
    String  currentVin;
    /**
     * A fallback receiver, used only when callback is null.
     */
    BleScanListener stoneListener;
    /**
     * Replaced by each accepted call and never cleared when a run ends.
     */
    QuaririaCallback   callback;

    private MultiCalibrator() {
    }

    public static MultiCalibrator getInstance() {
        return instance;
    }

    /**
     * Returns 0 once the request is sent, 3001 if a run is already in progress (after telling the
     * new callback), and 1 when a precheck fails, after calling notifyFailure. The final outcome
     * always arrives through the callback.
     */
    public final int startCalibrate(String vin, QuaririaCallback callback) {
        // A null callback throws before any state changes.
        if (callback == null) {
            throw new IllegalArgumentException("You must set callback");
        }
        LogUtils.d(this, "准备进行多模块蓝牙校准:" + DKString.captchaString(vin));
        // A rejected caller gets 3001 through its own callback. The running call's stored callback
        // and vin are left untouched.
        if (calibrating) {
            LogUtils.e(this, "多模块蓝牙正在校准，请勿重复调用");
            callback.onError(new QuaririaException(3001));
            return 3001;
        }
        // The state is stored before the prechecks so that notifyFailure reports to this caller
        // and clears calibrating again.
        this.callback = callback;
        currentVin = vin;
        calibrating = true;
        QuaririaException exception = new PrerequisiteChecker()
                .withVin(vin).requireBle().requireLogin().requireBleEnabled()
                .check(InitBusiness.getContext());
        if (exception != null) {
            notifyFailure(exception);
            return 1;
        }
        // A vehicle that is not connected fails with 4006 before any timeout is scheduled.
        if (!((VehicleConnector) VehicleConnectionPool.getInstance().get(vin)).isConnected()) {
            notifyFailure(new QuaririaException(4006));
            return 1;
        }
        // Advertising type 3 also requires the advertising monitor to be enabled, otherwise the
        // call fails with 4009.
        if (SDKConfigManager.getBleAdvertisingType() == 3) {
            if (!BleAdvertisingMonitor.getInstance().isEnabled()) {
                notifyFailure(new QuaririaException(4009, "SDK蓝牙广播未开启，无法进行校准"));
                return 1;
            }
        }
        // The timeout is scheduled only after every precheck passes, so a precheck failure leaves
        // no pending task 1400.
        addTimeout();

        QuaririaVehicleProperty property = ((VehicleConnector) VehicleConnectionPool.getInstance().get(vin)).getVehicleProperty();
        // The PKI request is sent only when the property is non-null and its key policy is 2. A
        // null property or any other policy sends the plain request with multiReceiver.
        boolean isPKI = false;
        if (property != null) {
            if (property.getVehicleSecureKeyPolicy() == 2) {
                isPKI = true;
            }
        }
        if (isPKI) {
            BlePKIMultiCalibrationRequest request = new BlePKIMultiCalibrationRequest();
            request.setVin(vin);
            ((BleDataSender) BleDeviceFactory.getInstance().get(vin))
                    .sendToService(TextUtils.isEmpty(vin) ? null
                                    : ((BleBizConnector) BleEventDispatcher.getInstance().get(vin)).getConnection(),
                            request,
                            writeCallback,
                            pkiReceiver);
        } else {
            BleMultiCalibrationRequest request = new BleMultiCalibrationRequest();
            request.setVin(vin);
            ((BleDataSender) BleDeviceFactory.getInstance().get(vin))
                    .sendToService(TextUtils.isEmpty(vin) ? null
                                    : ((BleBizConnector) BleEventDispatcher.getInstance().get(vin)).getConnection(),
                            request,
                            writeCallback,
                            multiReceiver);
        }
        // 0 only means the request was handed to the sender. The result arrives later through the
        // callback.
        return 0;
    }

    /**
     * A successful write only logs, and the run stays open until a response arrives or the timeout
     * fires.
     */
    private BleWriteCallback writeCallback = new BleWriteCallback() {
        @Override
        public void onWriteSuccess(int i, int i1, byte[] bytes) {
            //蓝牙连接发送成功
            LogUtils.d(this,"bleUserMatch onWriteSuccess --------");
        }

        @Override
        public void onWriteFailure(WriteError writeError) {
            //蓝牙连接发送失败
            LogUtils.e(this,"multi calibrate onWriteFailure --------");
            // The timeout is cancelled before reporting, so it cannot deliver a second failure
            // later.
            TimerScheduler.getInstance().cancel(1400);
            notifyFailure(new QuaririaException(9999, "标定失败"));
        }
    };

    private BleProtocolListener multiReceiver = new BleProtocolListener() {

        @Override
        public void onReceive(Object response, BleWholeProtocol raw) {
            BleMultiCalibrationResponse data = (BleMultiCalibrationResponse) response;
            LogUtils.d(this, "多模块蓝牙校准，结果为：" + data.getResult());
            switch (data.getResult()) {
                // On success the timeout is cancelled, data type 4 is recorded for currentVin,
                // calibrating is cleared, and then the receiver is told.
                case -13:
                    TimerScheduler.getInstance().cancel(1400);
                    BleCalibrateCache.getInstance()
                            .init(InitBusiness.getContext())
                            .setCalibrateDataType(currentVin, 4)
                            .onSave(InitBusiness.getContext());
                    calibrating = false;
                    if (callback != null) {
                        callback.onSuccess();
                    } else if (stoneListener != null) {
                        stoneListener.onSuccess();
                    }
                    break;
                case 63:
                    TimerScheduler.getInstance().cancel(1400);
                    notifyFailure(new QuaririaException(7002));
                    break;
                // An acknowledgement keeps the timer running, so if no final result follows, the
                // timeout reports 7001.
                case 90:
                    LogUtils.d(this, "多模块蓝牙校准指令已收到");
                    break;
                default:
                    LogUtils.e(this, "模块蓝牙校准指令结果不对");
                    TimerScheduler.getInstance().cancel(1400);
                    notifyFailure(new QuaririaException(7002));
                    break;
            }
        }

        @Override
        public void onFail(BleException exception) {
            LogUtils.e(this, "多模块蓝牙校准失败");
            // BLE failures map to 9999, with the exception's description as the message.
            notifyFailure(new QuaririaException(9999, exception.getDescription()));
            TimerScheduler.getInstance().cancel(1400);
        }
    };

    /**
     * Handles the same result codes as multiReceiver, but its -13 branch does not write a data
     * type to the cache.
     */
    private BleProtocolListener pkiReceiver = new BleProtocolListener() {

        @Override
        public void onReceive(Object response, BleWholeProtocol raw) {
            BlePKIMultiCalibrationResponse data = (BlePKIMultiCalibrationResponse) response;
            LogUtils.d(this, "多模块蓝牙校准，结果为：" + data.getResult());
            switch (data.getResult()) {
                case -13:
                    TimerScheduler.getInstance().cancel(1400);
                    calibrating = false;
                    if (callback != null) {
                        callback.onSuccess();
                    } else if (stoneListener != null) {
                        stoneListener.onSuccess();
                    }
                    break;
                case 63:
                    TimerScheduler.getInstance().cancel(1400);
                    notifyFailure(new QuaririaException(7002));
                    break;
                case 90:
                    LogUtils.d(this, "多模块蓝牙校准指令已收到");
                    break;
                default:
                    LogUtils.e(this, "模块蓝牙校准指令结果不对");
                    TimerScheduler.getInstance().cancel(1400);
                    notifyFailure(new QuaririaException(7002));
                    break;
            }
        }

        @Override
        public void onFail(BleException exception) {
            LogUtils.e(this, "多模块蓝牙校准失败");
            notifyFailure(new QuaririaException(9999, exception.getDescription()));
            TimerScheduler.getInstance().cancel(1400);
        }
    };

    private TimeoutTask.TimeoutCallback timeoutListener = new TimeoutTask.TimeoutCallback() {
        @Override
        public void onTimeout() {
            // The task has already fired, so nothing needs to be cancelled here.
            notifyFailure(new QuaririaException(7001));
        }
    };

    /**
     * Task id 1400 is the one that the listeners and the write callback cancel. Each accepted
     * start schedules a new task with the default delay.
     */
    void addTimeout() {
        TimeoutTask timeoutTask = new TimeoutTask();
        timeoutTask.setCallback(timeoutListener).setTaskId(1400)
                .withDefaultDelay();
        TimerScheduler.getInstance().schedule(timeoutTask);
    }

    /**
     * calibrating is cleared before the receiver is called, so a callback that starts a new
     * calibration right away is accepted instead of getting 3001.
     */
    final void notifyFailure(QuaririaException exception) {
        calibrating = false;
        if (callback != null) {
            callback.onError(exception);
        } else if (stoneListener != null) {
            stoneListener.onError(exception.toVckException());
        }
    }
}
