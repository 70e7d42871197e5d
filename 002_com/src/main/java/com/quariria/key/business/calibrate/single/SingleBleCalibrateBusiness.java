/*
 * Runs one single-module calibration step over BLE for a connected vehicle, through a process-wide
 * singleton. onCalibrate checks SDK init, the general BLE state and the connection. It then starts
 * a 30 s BizTimer keyed by the step's command code and sends the request. An AtomicBoolean lets
 * only the first outcome among timeout, receive failure and final response reach the callback.
 * onCalibrateResult maps a response result to success or error. On success, storeCalibrateResult
 * may save the returned data in the cache.
 */
package com.quariria.key.business.calibrate.single;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import java.util.concurrent.atomic.AtomicBoolean;

import com.quariria.key.ble.BleConnectManager;
import com.quariria.key.ble.bean.BleWholeProtocol;
import com.quariria.key.ble.bean.recv.BleSingleCalibrationResponse;
import com.quariria.key.ble.bean.send.BleSingleCalibrationRequest;
import com.quariria.key.ble.logic.BleOnReceiveCallback;
import com.quariria.key.business.InitBusiness;
import com.quariria.key.business.connect.VehicleConnectManager;
import com.quariria.key.cache.BleCalibrateCache;
import com.quariria.key.callback.QuaririaCallback;
import com.quariria.key.compat.stone.business.blebusiness.utils.BizBaseChecker;
import com.quariria.key.compat.stone.business.center.BizCenter;
import com.quariria.key.compat.stone.business.center.BizTimer;
import com.quariria.key.components.dependence.dkble.fastble.callback.BleWriteCallback;
import com.quariria.key.components.dependence.dkble.fastble.exception.BleException;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.config.SDKConfigManager;
import com.quariria.key.config.vehiclecommand.special.SpecialCommand;
import com.quariria.key.exception.QuaririaException;
import com.quariria.key.protocol.BleDataSenderManager;

/**
 * 蓝牙单模校准
 */
public class SingleBleCalibrateBusiness {

    /**
     * Created eagerly, and the constructor is private, so getInstance always returns this one
     * object.
     */
    private static SingleBleCalibrateBusiness instance = new SingleBleCalibrateBusiness();

    private SingleBleCalibrateBusiness() {

    }

    public static SingleBleCalibrateBusiness getInstance() {
        return instance;
    }

    /**
     * Result -13 stores the data, ends the timers and reports success. Result 63 and every
     * unlisted value end the timers and report error 7002. Result 90 does nothing, so the timer
     * keeps running and later responses can still arrive.
     */
    private void onCalibrateResult(@NonNull String vin, @NonNull BleSingleCalibrationResponse data, @NonNull QuaririaCallback callback) {
        LogUtils.d(this, "分析单模块校准结果");
        switch (data.getResult()) {
            case -13:
                LogUtils.e(this, "单模块校准结果成功");
                storeCalibrateResult(vin,data);
                removeAllCalibrateTimer();
                callback.onSuccess();
                break;
            case 63:
                LogUtils.d(this, "单模块校准失败");
                removeAllCalibrateTimer();
                callback.onError(new QuaririaException(7002));
                break;
            case 90:
                LogUtils.d(this, "单模块校准进行中");
                break;
            default:
                LogUtils.e(this, "单模块校准结果异常");
                removeAllCalibrateTimer();
                callback.onError(new QuaririaException(7002));
                break;
        }
    }

    private void storeCalibrateResult(@NonNull String vin, @NonNull BleSingleCalibrationResponse data) {
        // Data is stored only when the response action equals the command word for 1410 under the
        // current GATT version. A success from any other step stores nothing.
        if (data.getAction() == SpecialCommand.getCommandWord(1410, SDKConfigManager.getGattVersion())) {
            String calibrateResult = data.getCalibrationData();
            if (!TextUtils.isEmpty(calibrateResult)) {
                // With location type 5, the data is saved as LCD unless the cache already holds
                // CCD. Other location types save it without a type.
                if (SDKConfigManager.getBleLocationType() == 5) {
                    // The cached type is read without a VIN.
                    int calibrateType = BleCalibrateCache.getInstance().init(InitBusiness.getAppContext()).getCalibrateType();
                    if (calibrateType == CalibrateDataType.CCD) {
                        LogUtils.i(this, "本地保存的数据是CCD数据，不保存用户校准数据");
                        return;
                    } else {
                        BleCalibrateCache.getInstance().init(InitBusiness.getAppContext())
                                .setCalibrateData(vin, CalibrateDataType.LCD, calibrateResult).onSave(InitBusiness.getAppContext());
                    }
                } else {
                    BleCalibrateCache.getInstance().init(InitBusiness.getAppContext())
                            .setCalibrateData(vin, calibrateResult).onSave(InitBusiness.getAppContext());
                }
                LogUtils.d(this, "单模块校准结束，存储数据完成, " + calibrateResult);
            } else {
                LogUtils.d(this, "单模块校准结束，但是没有数据");
            }
        }
    }

    /**
     * 单模块校准
     */
    public void onCalibrate(@NonNull final String vin, final int bleCalibrateStep, @NonNull final QuaririaCallback callback) {
        LogUtils.d(this, "bleUserMatch() vin:" + vin + "bleCalibrateStep ===>" + bleCalibrateStep);
        //判断SDK是否初始化成功
        if (!InitBusiness.isInitSuccess()) {
            callback.onError(new QuaririaException(1010));
            return;
        }
        //通用业务检查
        QuaririaException baseCheckResult = new BizBaseChecker()
                .setCheckBLE(true)
                .onCheck(InitBusiness.getAppContext());
        if (null != baseCheckResult) {
            callback.onError(baseCheckResult);
            return;
        }
        if (!VehicleConnectManager.getInstance().get(vin).isConnected()) {
            callback.onError(new QuaririaException(4006));
            return;
        }
        //构建校准请求
        final BleSingleCalibrationRequest singleBleCalibration = new BleSingleCalibrationRequest();
        singleBleCalibration.setVin(vin);
        singleBleCalibration.setCalibrateStep(bleCalibrateStep);
        //添加单模块校准定时器 默认30秒
        final AtomicBoolean reported = new AtomicBoolean(false);
        // The biz code comes from getCommandCode, which lets removeAllCalibrateTimer end this
        // timer by its code.
        BizTimer timer = new BizTimer();
        timer.setListener(new BizTimer.onTimerListener() {
            @Override
            public void onTimeout(BizTimer bizTimer) {
                LogUtils.d("onTimeout", "bleUserMatch onTimeouts--------");
                if (!reported.compareAndSet(false, true)) {
                    return;
                }
                callback.onError(new QuaririaException(7001));
            }
        }).setBizCode(getCommandCode(bleCalibrateStep))
                .setTimerMillis(30000L);
        // The timer is started before the send, so a request that is never answered still ends in
        // error 7001 after 30 s.
        BizCenter.getInstance().onBizStart(timer);

        BleDataSenderManager.getInstance().get(vin).send(BleConnectManager.getInstance().getBleDevice(vin), singleBleCalibration, new BleWriteCallback() {
            @Override
            public void onWriteSuccess(int current, int total, byte[] justWrite) {
                LogUtils.d(this, "bleUserMatch onWriteSuccess --------");
                //什么都不用做
            }

            @Override
            public void onWriteFailure(BleException exception) {
                LogUtils.e(this, "bleUserMatch onWriteFailure --------");
                // Ends all calibration timers and reports error 9999.
                removeAllCalibrateTimer();
                callback.onError(new QuaririaException(9999));
            }
        }, new BleOnReceiveCallback<BleSingleCalibrationResponse>() {
            @Override
            public void onReceive(BleSingleCalibrationResponse data, BleWholeProtocol wholeProto) {
                LogUtils.e(this, "BleOnReceiveCallback onReceive "+data.toString());
                // For result 90, this returns only if an outcome was already reported and does not
                // claim the flag, so a later final result can still report. Any other result must
                // switch reported from false to true here; if it is already true, the response is
                // dropped.
                if (data.getResult() == 90 ? reported.get() : !reported.compareAndSet(false, true)) {
                    return;
                }
                onCalibrateResult(vin, data, callback);
            }

            @Override
            public void onFail(com.quariria.key.components.dependence.error.BleException e) {
                LogUtils.e(this, "bleUserMatch onReceive onFail--------");
                if (!reported.compareAndSet(false, true)) {
                    return;
                }
                // Reports the receive failure first, then ends the timers.
                callback.onError(new QuaririaException(e));
                removeAllCalibrateTimer();
            }
        });
    }

    /**
     * Steps 1 and 4 map to 1408, step 2 to 1409, steps 3 and 5 to 1410, step 6 to 1413, and any
     * other step to 0x01.
     */
    private int getCommandCode(int bleCalibrateStep) {
        int CommandCode;
        switch (bleCalibrateStep) {
            case 0x01:
            case 0x04:
                CommandCode = 1408;
                break;
            case 0x02:
                CommandCode = 1409;
                break;
            case 0x03:
            case 0x05:
                CommandCode = 1410;
                break;
            case 0x06:
                CommandCode = 1413;
                break;
            default:
                CommandCode = 0x01;
                break;
        }
        return CommandCode;
    }

    //删除所有单模块校准timer
    private void removeAllCalibrateTimer() {
        // Ends the timer for each code a known step maps to, so callers do not need to know which
        // step is running.
        BizCenter.getInstance().onBizOver(1408);
        BizCenter.getInstance().onBizOver(1409);
        BizCenter.getInstance().onBizOver(1410);
        BizCenter.getInstance().onBizOver(1413);
    }
}
