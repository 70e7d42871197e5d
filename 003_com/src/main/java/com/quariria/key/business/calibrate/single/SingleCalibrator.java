/*
 * Runs one step of a single-module calibration on a connected vehicle. singleCalibrate checks that
 * the SDK is initialized, that BLE prerequisites pass and that the VIN has a connected
 * VehicleConnector. It then schedules a timeout task keyed by the step and writes the request. The
 * outcome reaches the caller from the write callback on failure, from CalibrateReceiveCallback on
 * a reply, or from TimeoutCallback. removeCalibrateListeners cancels all four step timer ids and
 * is shared with CalibrateReceiveCallback.
 */
package com.quariria.key.business.calibrate.single;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.quariria.key.ble.BleBizConnector;
import com.quariria.key.ble.BleEventDispatcher;
import com.quariria.key.ble.bean.send.BleSingleCalibrationRequest;
import com.quariria.key.ble.resend.BleDataSender;
import com.quariria.key.ble.resend.BleProtocolListener;
import com.quariria.key.business.InitBusiness;
import com.quariria.key.business.VehicleConnector;
import com.quariria.key.business.vehicle.VehicleConnectionPool;
import com.quariria.key.callback.QuaririaCallback;
import com.quariria.key.compat.stone.business.precheck.PrerequisiteChecker;
import com.quariria.key.compat.stone.business.timer.TimerScheduler;
import com.quariria.key.compat.stone.business.timer.TimerTask2;
import com.quariria.key.components.dependence.ble.core.callback.BleWriteCallback;
import com.quariria.key.components.dependence.ble.core.exception.WriteError;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.exception.QuaririaException;
import com.quariria.key.factory.BleDeviceFactory;
import com.quariria.key.registry.BleConnectionMap;

public final class SingleCalibrator {

    /**
     * Eagerly created singleton with no per-call fields; calls share only the scheduler's timers.
     */
    private static SingleCalibrator instance = new SingleCalibrator();

    private SingleCalibrator() {

    }

    public static SingleCalibrator getInstance() {
        return instance;
    }

    public final void singleCalibrate(@NonNull String vin, int bleCalibrateStep, @NonNull final QuaririaCallback callback) {
        LogUtils.d(this, "bleUserMatch() vin:" + vin + "bleCalibrateStep ===>" + bleCalibrateStep);
        // Returns error 1010 before any BLE work when initialization has not run.
        if (!InitBusiness.isInitialized()) {
            callback.onError(new QuaririaException(1010));
            return;
        }
        PrerequisiteChecker checker = new PrerequisiteChecker();
        QuaririaException exception = checker
                .requireBle()
                .check(InitBusiness.getContext());
        // A non-null result from the BLE prerequisite check is passed to the caller unchanged.
        if (null != exception) {
            callback.onError(exception);
            return;
        }
        // A VIN with no connector in the pool is reported as not connected.
        VehicleConnector connector = (VehicleConnector) (VehicleConnectionPool.getInstance().get(vin));
        if (connector == null || !connector.isConnected()) {
            callback.onError(new QuaririaException(4006));
            return;
        }

        final String vin1 = vin;
        //发送单模块校准请求
        BleSingleCalibrationRequest bleSingleCalibration = new BleSingleCalibrationRequest();
        bleSingleCalibration.setVin(vin1);
        bleSingleCalibration.setCalibrateStep(bleCalibrateStep);
        // Maps each step to a timer id: steps 1 and 4 use 1408, step 2 uses 1409, steps 3 and 5
        // use 1410, and step 6 uses 1413; any other step keeps id 1, which
        // removeCalibrateListeners does not cancel.
        int timeoutId = 1;
        switch (bleCalibrateStep) {
            case 1:
            case 4:
                timeoutId = 1408;
                break;
            case 2:
                timeoutId = 1409;
                break;
            case 3:
            case 5:
                timeoutId = 1410;
                break;
            case 6:
                timeoutId = 1413;
                break;
            default:
                break;
        }
        // The timer is scheduled before the write, so a write that never calls back still ends in
        // the 7001 timeout.
        TimerTask2 timerTask2 = new TimerTask2();
        timerTask2.setCallback(new TimeoutCallback(callback)).setTaskId(timeoutId).withDefaultDelay();
        TimerScheduler.getInstance().schedule(timerTask2);

        // 发送校准请求
        sendCalibrateRequest(bleSingleCalibration, vin1, new BleWriteCallback() {

            @Override
            public void onWriteSuccess(int current, int total, byte[] justWrite) {
                LogUtils.d(this, "bleUserMatch onWriteSuccess --------");
            }

            @Override
            public void onWriteFailure(WriteError writeError) {
                LogUtils.e(this, "bleUserMatch onWriteFailure --------");
                // A write failure cancels the timers and reports 9999, so the timeout does not add
                // a second error.
                removeCalibrateListeners();
                callback.onError(new QuaririaException(9999));
            }
        }, new CalibrateReceiveCallback(this, vin1, callback));
    }

    private void sendCalibrateRequest(BleSingleCalibrationRequest request, String vin,
                                      BleWriteCallback writeCallback, BleProtocolListener receiveCallback) {
        BleDataSender sender = (BleDataSender) BleDeviceFactory.getInstance().get(vin);
        BleConnectionMap connectionMap = BleEventDispatcher.getInstance();
        // An empty VIN passes a null connection; otherwise the connection comes from the
        // dispatcher's entry for this VIN.
        sender.sendToDevice(TextUtils.isEmpty(vin) ? null : ((BleBizConnector) connectionMap.get(vin)).getConnection(),
                request, writeCallback, receiveCallback);
    }

    /**
     * Cancels every step timer id at once, because the reply handlers do not know which step was
     * scheduled.
     */
    static void removeCalibrateListeners() {
        TimerScheduler.getInstance().cancel(1408);
        TimerScheduler.getInstance().cancel(1409);
        TimerScheduler.getInstance().cancel(1410);
        TimerScheduler.getInstance().cancel(1413);
    }
}
