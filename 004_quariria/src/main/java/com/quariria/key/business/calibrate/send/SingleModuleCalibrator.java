/*
 * Runs one step of single-module calibration over BLE for a connected vehicle and reports the
 * outcome through a QuaririaCallback. startSingleCalibration checks SDK init, a BLE precheck and
 * the vehicle connection. It then builds a request for the VIN and step, registers a timeout task
 * whose id depends on the step, and sends the request through the VIN's BleDataSender. Responses
 * arrive in onReceive: a success code ends the flow and may store the returned calibration data in
 * the cache, an in-progress code keeps waiting, and any other code ends with an error.
 * clearListeners is called on each success or error path after sending, but not when the timeout
 * expires.
 */
package com.quariria.key.business.calibrate.send;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.quariria.key.ble.BleConnectManager;
import com.quariria.key.ble.bean.BleWholeProtocol;
import com.quariria.key.ble.bean.recv.BleSingleCalibrationResponse;
import com.quariria.key.ble.bean.send.BleSingleCalibrationRequest;
import com.quariria.key.ble.logic.BleDataSender;
import com.quariria.key.ble.logic.BleOnReceiveCallback;
import com.quariria.key.business.InitBusiness;
import com.quariria.key.business.VehicleConnector;
import com.quariria.key.business.connect.VehicleConnectManager;
import com.quariria.key.cache.BleCalibrateCache;
import com.quariria.key.callback.QuaririaCallback;
import com.quariria.key.registry.BleSenderRegistry;
import com.quariria.key.components.dependence.error.BleException;
import com.quariria.key.components.dependence.dkble.fastble.callback.BleWriteCallback;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.compat.stone.business.core.check.PrecheckBuilder;
import com.quariria.key.compat.stone.business.timer.TimeoutScheduler;
import com.quariria.key.compat.stone.business.timer.TimeoutTask;
import com.quariria.key.config.SDKConfigManager;
import com.quariria.key.config.vehiclecommand.special.SpecialCommand;
import com.quariria.key.exception.QuaririaException;

/**
 * 单模块校准
 */
public final class SingleModuleCalibrator {

    /**
     * Eagerly created single instance with no per-call fields; concurrent calls meet only through
     * the fixed timeout ids in the scheduler.
     */
    private static SingleModuleCalibrator instance = new SingleModuleCalibrator();

    public static SingleModuleCalibrator getInstance() {
        return instance;
    }

    private SingleModuleCalibrator() {

    }

    /**
     * 以此接口为入口，开始单模块校准
     */
    public final void startSingleCalibration(@NonNull final String vin, final int calibrateStep,
                                             @NonNull final QuaririaCallback callback) {
        LogUtils.d(this, "bleUserMatch() vin:" + vin + "bleCalibrateStep ===>" + calibrateStep);
        // Checks run in order: init, BLE precheck, then connection. Each failing check reports its
        // error and returns before any timeout is registered or data is sent.
        if (!InitBusiness.isInitSuccess()) {
            callback.onError(new QuaririaException(1010));
            return;
        }
        QuaririaException precheck = new PrecheckBuilder().withBle().check(InitBusiness.getAppContext());
        if (precheck != null) {
            callback.onError(precheck);
            return;
        }
        // 判断连接，没有连接提示
        if (!((VehicleConnector) VehicleConnectManager.getInstance().get(vin)).isConnected()) {
            callback.onError(new QuaririaException(4006));
            return;
        }

        final BleSingleCalibrationRequest bleSingleCalibration = new BleSingleCalibrationRequest();
        bleSingleCalibration.setVin(vin);
        bleSingleCalibration.setCalibrateStep(calibrateStep);
        // On expiry the task reports error 7001; it does not call clearListeners.
        TimeoutTask timeoutTask = new TimeoutTask()
                .setListener(new TimeoutTask.ExpireListener() {
                    @Override
                    public void onExpire() {
                        LogUtils.d("onTimeout", "bleUserMatch onTimeouts--------");
                        callback.onError(new QuaririaException(7001));
                    }
                });
        // Maps step to timeout id: 1 and 4 give 1408, 2 gives 1409, 3 and 5 give 1410, and 6 gives
        // 1413; any other step keeps id 1. Example: step 5 registers task 1410.
        int taskId = 1;
        switch (calibrateStep) {
            case 1:
            case 4:
                taskId = 1408;
                break;
            case 2:
                taskId = 1409;
                break;
            case 3:
            case 5:
                taskId = 1410;
                break;
            case 6:
                taskId = 1413;

                break;
            default:
                break;

        }
        // Registered before sending, so a write that never gets an answer still ends through
        // onExpire.
        timeoutTask.setTaskId(taskId).setDefaultTimeout();
        TimeoutScheduler.getInstance().addTask(timeoutTask);

        // 根据数据通道发送数据
        BleDataSender bleDataSender = (BleDataSender) BleSenderRegistry.getInstance().get(vin);
        // An empty VIN sends with a null device instead of looking one up.
        bleDataSender.send(TextUtils.isEmpty(vin) ? null
                        : BleConnectManager.getInstance().getBleDevice(vin),
                bleSingleCalibration,
                new BleWriteCallback() {
                    // A successful write only logs; completion waits for a response in onReceive
                    // or for the timeout.
                    @Override
                    public void onWriteSuccess(int current, int total, byte[] justWrite) {
                        LogUtils.d(this, "bleUserMatch onWriteSuccess --------");
                    }

                    @Override
                    public void onWriteFailure(com.quariria.key.components.dependence.dkble.fastble.exception.BleException bleException) {
                        // Timeouts are cleared before error 9999 is reported, so the failure is
                        // not followed by a timeout error.
                        LogUtils.e(this, "bleUserMatch onWriteFailure --------");
                        clearListeners();
                        callback.onError(new QuaririaException(9999));
                    }
                }, new BleOnReceiveCallback() {
                    @Override
                    public void onReceive(Object result, BleWholeProtocol bleWholeProtocol) {
                        // The cast relies on the sender delivering a BleSingleCalibrationResponse
                        // for this request.
                        BleSingleCalibrationResponse calibrationResponse = (BleSingleCalibrationResponse) result;
                        LogUtils.e(this, "BleOnReceiveCallback onReceive " + result.toString());
                        analyseSingleCalibrateSuccess(calibrationResponse);
                    }

                    @Override
                    public void onFail(BleException bleError) {
                        // Here the receive error is reported first and the timeouts are cleared
                        // afterwards.
                        LogUtils.e(this, "bleUserMatch onReceive onFail--------");
                        callback.onError(new QuaririaException(bleError));
                        clearListeners();
                    }

                    /**
                     * 分析单模块校准结果
                     * <p>
                     * 成功，流程结束。失败，返回异常。
                     */
                    private void analyseSingleCalibrateSuccess(BleSingleCalibrationResponse result) {
                        LogUtils.d(SingleModuleCalibrator.this, "分析单模块校准结果");
                        // Result -13 is success and 90 means still running; 63 and every other
                        // value end with error 7002.
                        switch (result.getResult()) {
                            case -13:
                                LogUtils.e(SingleModuleCalibrator.this, "单模块校准结果成功");
                                // Only a success whose action equals the command word for 1410
                                // under the current GATT version saves data; other successful
                                // actions finish without touching the cache.
                                if (result.getAction() == SpecialCommand.getCommandWord(
                                        1410,
                                        SDKConfigManager.getGattVersion())) {
                                    // 单模块校准成功后,保存校准数据
                                    String calibrateData = result.getCalibrationData();
                                    if (!TextUtils.isEmpty(calibrateData)) {
                                        // With BLE location type 5 the data is stored as type 4,
                                        // unless the cache already holds type 1, which is kept.
                                        // Other location types store through the overload without
                                        // a type.
                                        if (SDKConfigManager.getBleLocationType() == 5) {
                                            if (BleCalibrateCache.getInstance().init(InitBusiness.getAppContext())
                                                    .getCalibrateType() == 1) {
                                                LogUtils.i(SingleModuleCalibrator.this, "本地保存的数据是CCD数据，不保存用户校准数据");
                                            } else {
                                                BleCalibrateCache.getInstance().init(InitBusiness.getAppContext())
                                                        .setCalibrateData(vin, 4, calibrateData)
                                                        .onSave(InitBusiness.getAppContext());
                                                LogUtils.d(SingleModuleCalibrator.this,
                                                        "单模块校准结束，存储数据完成, " + calibrateData);
                                            }
                                        } else {
                                            BleCalibrateCache.getInstance().init(InitBusiness.getAppContext())
                                                    .setCalibrateData(vin, calibrateData)
                                                    .onSave(InitBusiness.getAppContext());
                                            LogUtils.d(SingleModuleCalibrator.this,
                                                    "单模块校准结束，存储数据完成, " + calibrateData);
                                        }
                                    } else {
                                        LogUtils.d(SingleModuleCalibrator.this,
                                                "单模块校准结束，但是没有数据");
                                    }
                                }
                                clearListeners();
                                callback.onSuccess();
                                break;
                            // Leaves the timeout and listener in place, so a later response or the
                            // expiry ends the flow.
                            case 90:
                                LogUtils.d(SingleModuleCalibrator.this, "单模块校准进行中");
                                break;
                            case 63:
                                LogUtils.d(SingleModuleCalibrator.this, "单模块校准失败");
                                clearListeners();
                                callback.onError(
                                        new QuaririaException(7002));
                                break;
                            default:
                                LogUtils.e(SingleModuleCalibrator.this, "单模块校准结果异常");
                                clearListeners();
                                callback.onError(
                                        new QuaririaException(7002));
                                break;
                        }
                    }
                });
    }

    /**
     * Removes the four timeout ids the step switch assigns for steps 1 to 6, whichever one this
     * call registered.
     */
    static void clearListeners() {
        TimeoutScheduler.getInstance().removeTask(1408);
        TimeoutScheduler.getInstance().removeTask(1409);
        TimeoutScheduler.getInstance().removeTask(1410);
        TimeoutScheduler.getInstance().removeTask(1413);
    }
}
