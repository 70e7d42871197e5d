/*
 * Runs one multi-module BLE calibration against a connected vehicle and reports the outcome to
 * whichever of two callback types the caller supplied. A public onCalibrate stores the callback
 * and delegates to the private onCalibrate. That method guards against overlapping runs with
 * isRunning, checks SDK and BLE preconditions, the connection and the advertising state, then
 * starts a 30-second BizTimer under biz code 1400. It finally sends a PKI or non-PKI calibration
 * request, depending on the vehicle property. The write callback, the response callbacks and the
 * timer end a run through onSuccess or onFailed, which clear isRunning and notify the stored
 * callback.
 */
package com.quariria.key.business.calibrate.multi;

import com.quariria.key.ble.BleConnectManager;
import com.quariria.key.ble.advertising.BleAdvertisingStarter;
import com.quariria.key.ble.bean.BleWholeProtocol;
import com.quariria.key.ble.bean.recv.BleMultiCalibrationResponse;
import com.quariria.key.ble.bean.recv.BlePKIMultiCalibrationResponse;
import com.quariria.key.ble.bean.send.BleMultiCalibrationRequest;
import com.quariria.key.ble.bean.send.BlePKIMultiCalibrationRequest;
import com.quariria.key.ble.logic.BleOnReceiveCallback;
import com.quariria.key.business.InitBusiness;
import com.quariria.key.business.connect.ConnectTool;
import com.quariria.key.business.connect.VehicleConnectManager;
import com.quariria.key.cache.BleCalibrateCache;
import com.quariria.key.callback.QuaririaCallback;
import com.quariria.key.compat.stone.business.blebusiness.utils.BizBaseChecker;
import com.quariria.key.compat.stone.business.center.BizCenter;
import com.quariria.key.compat.stone.business.center.BizTimer;
import com.quariria.key.compat.stone.callback.VckBleMatchCallback;
import com.quariria.key.components.dependence.dkble.fastble.callback.BleWriteCallback;
import com.quariria.key.components.dependence.dkble.fastble.exception.BleException;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.config.SDKConfigManager;
import com.quariria.key.exception.QuaririaException;
import com.quariria.key.protocol.BleDataSenderManager;
import com.quariria.key.tools.DKString;

/**
 * 多模块蓝牙匹配校准业务
 */
public class MultiCalibrateBusiness {

    /**
     * Eagerly created singleton. The callbacks, mVin and isRunning are shared by every caller, so
     * only one calibration can be in progress at a time.
     */
    private static MultiCalibrateBusiness instance = new MultiCalibrateBusiness();

    private MultiCalibrateBusiness() {
    }

    public static MultiCalibrateBusiness getInstance() {
        return instance;
    }

    /**
     * VIN of the current run; the non-PKI success handler uses it to record the data type for this
     * vehicle.
     */
    private String mVin;

    private QuaririaCallback calibrateCallback;
    private VckBleMatchCallback bleCalibrateCallback;

    /**
     * Set at the start of the private onCalibrate and cleared only in onSuccess and onFailed.
     * Every path after it must reach one of those two, or every later call is rejected with 3001.
     */
    private boolean isRunning = false;

    /**
     * Stores only this callback type and clears the other callback field, and
     * onSuccess/onFailed prefer calibrateCallback whenever it is non-null.
     */
    public int onCalibrate(String vin, QuaririaCallback callback) {
        if (null == callback)
            throw new IllegalArgumentException("You must set callback");
        // When busy, this reports 3001 to the new callback and returns without replacing the
        // stored callbacks, so the running calibration still reports to its own callback.
        if (isRunning) {
            callback.onError(new QuaririaException(3001));
            return 3001;
        }
        this.calibrateCallback = callback;
        this.bleCalibrateCallback = null;
        return onCalibrate(vin);
    }

    public int onCalibrate(String vin, VckBleMatchCallback callback) {
        if (null == callback)
            throw new IllegalArgumentException("You must set callback");
        // When busy, the VCK variant delegates to the private method, which only logs and returns
        // 3001. This callback is neither stored nor notified.
        if (isRunning)
            return onCalibrate(vin);
        this.bleCalibrateCallback = callback;
        this.calibrateCallback = null;
        return onCalibrate(vin);
    }

    /**
     * Returns 0 once the request is handed to the sender, 1 after a failed check has already gone
     * through onFailed, and 3001 when busy. For example, with a disconnected vehicle it calls
     * onFailed(4006), isRunning is false again, and it returns 1.
     */
    private int onCalibrate(String vin) {
        LogUtils.d(this, "准备进行多模块蓝牙校准:" + DKString.captchaString(vin));
        if (isRunning) {
            LogUtils.e(this, "多模块蓝牙正在校准，请勿重复调用");
            return 3001;
        }
        this.mVin = vin;
        // mVin and the flag are set before the checks, so a failing check that calls onFailed
        // resets the flag cleanly.
        this.isRunning = true;

        QuaririaException checkResult = new BizBaseChecker().setVin(vin)
                .setCheckBLE(true)
                .setCheckInit(true)
                .setCheckBleEnable(true)
                .onCheck(InitBusiness.getAppContext());
        if (null != checkResult) {
            onFailed(checkResult);
            return 1;
        }

        if (!VehicleConnectManager.getInstance().get(vin).isConnected()) {
            onFailed(new QuaririaException(4006));
            return 1;
        }

        // Advertising type 3 requires the SDK's own BLE advertising to be running; otherwise the
        // run fails with 4009 before the timer starts.
        if (SDKConfigManager.getBleAdvertisingType() == 3
                && !BleAdvertisingStarter.getInstance().isAdvertising()) {
            onFailed(new QuaririaException(4009, "SDK蓝牙广播未开启，无法进行校准"));
            return 1;
        }

        // Registers a 30000 ms timer under code 1400. Each result handler passes the same code to
        // onBizOver to stop it, and if it fires first, onTimeout reports 7001.
        BizTimer timer = new BizTimer();
        timer.setListener(onTimerListener)
                .setBizCode(1400)
                .setTimerMillis(30 * 1000L);
        BizCenter.getInstance().onBizStart(timer);

        // The PKI check chooses both the request class and the matching receive callback, so the
        // reply is parsed as the corresponding response type.
        if (ConnectTool.isPKI(VehicleConnectManager.getInstance().get(vin).getVehicleProperty())) {
            BlePKIMultiCalibrationRequest multiBleCalibration = new BlePKIMultiCalibrationRequest();
            multiBleCalibration.setVin(vin);
            BleDataSenderManager.getInstance().get(vin).send(BleConnectManager.getInstance().getBleDevice(vin)
                    , multiBleCalibration, bleWriteCallback, onReceivePKICallback);
        } else {
            BleMultiCalibrationRequest multiBleCalibration = new BleMultiCalibrationRequest();
            multiBleCalibration.setVin(vin);
            BleDataSenderManager.getInstance().get(vin).send(BleConnectManager.getInstance().getBleDevice(vin)
                    , multiBleCalibration, bleWriteCallback, onReceiveCallback);
        }
        return 0;
    }

    private BleWriteCallback bleWriteCallback = new BleWriteCallback() {
        @Override
        public void onWriteSuccess(int current, int total, byte[] justWrite) {
            LogUtils.d(this, "bleUserMatch onWriteSuccess --------");
        }

        @Override
        public void onWriteFailure(final BleException exception) {
            LogUtils.e(this, "multi calibrate onWriteFailure --------");
            // Stops the timer before reporting 9999, so a later timeout does not report the same
            // run a second time.
            BizCenter.getInstance().onBizOver(1400);
            MultiCalibrateBusiness.this.onFailed(new QuaririaException(9999, "标定失败"));
        }
    };

    private BleOnReceiveCallback onReceiveCallback = new BleOnReceiveCallback<BleMultiCalibrationResponse>() {
        @Override
        public void onReceive(BleMultiCalibrationResponse data, BleWholeProtocol wholeProto) {
            LogUtils.d(this, "多模块蓝牙校准，结果为：" + data.getResult());
            // Result -13 is success, 90 is only an acknowledgement that leaves the timer running
            // while the run waits, and 63 or any other value ends the run with 7002.
            switch (data.getResult()) {
                case -13:
                    BizCenter.getInstance().onBizOver(1400);
                    // Only the non-PKI path records calibration data type 4 for mVin in the cache
                    // before reporting success; the PKI handler below skips this.
                    BleCalibrateCache.getInstance().init(InitBusiness.getAppContext()).setCalibrateDataType(mVin, 4).onSave(InitBusiness.getAppContext());
                    MultiCalibrateBusiness.this.onSuccess();
                    break;
                case 63:
                    BizCenter.getInstance().onBizOver(1400);
                    MultiCalibrateBusiness.this.onFailed(new QuaririaException(7002));
                    break;
                case 90:
                    LogUtils.d(this, "多模块蓝牙校准指令已收到");
                    break;
                default:
                    LogUtils.e(this, "模块蓝牙校准指令结果不对");
                    BizCenter.getInstance().onBizOver(1400);
                    MultiCalibrateBusiness.this.onFailed(new QuaririaException(7002));
                    break;
            }
        }

        @Override
        public void onFail(final com.quariria.key.components.dependence.error.BleException e) {
            LogUtils.e(this, "多模块蓝牙校准失败");
            MultiCalibrateBusiness.this.onFailed(new QuaririaException(9999, e.getDescription()));
            BizCenter.getInstance().onBizOver(1400);
        }
    };

    private BleOnReceiveCallback onReceivePKICallback = new BleOnReceiveCallback<BlePKIMultiCalibrationResponse>() {
        @Override
        public void onReceive(BlePKIMultiCalibrationResponse data, BleWholeProtocol wholeProto) {
            LogUtils.d(this, "多模块蓝牙校准，结果为：" + data.getResult());
            switch (data.getResult()) {
                case -13:
                    BizCenter.getInstance().onBizOver(1400);
                    MultiCalibrateBusiness.this.onSuccess();
                    break;
                case 63:
                    BizCenter.getInstance().onBizOver(1400);
                    MultiCalibrateBusiness.this.onFailed(new QuaririaException(7002));
                    break;
                case 90:
                    LogUtils.d(this, "多模块蓝牙校准指令已收到");
                    break;
                default:
                    LogUtils.e(this, "模块蓝牙校准指令结果不对");
                    BizCenter.getInstance().onBizOver(1400);
                    MultiCalibrateBusiness.this.onFailed(new QuaririaException(7002));
                    break;
            }
        }

        @Override
        public void onFail(final com.quariria.key.components.dependence.error.BleException e) {
            LogUtils.e(this, "多模块蓝牙校准失败");
            MultiCalibrateBusiness.this.onFailed(new QuaririaException(9999, e.getDescription()));
            BizCenter.getInstance().onBizOver(1400);
        }
    };


    private BizTimer.onTimerListener onTimerListener = new BizTimer.onTimerListener() {
        @Override
        public void onTimeout(BizTimer timer) {
            MultiCalibrateBusiness.this.onFailed(new QuaririaException(7001));
        }
    };

    /**
     * The flag is cleared before the callback runs, so a callback can start a new calibration
     * without being rejected. A non-null calibrateCallback takes precedence over the VCK callback.
     */
    private void onSuccess() {
        isRunning = false;
        if (null != calibrateCallback)
            calibrateCallback.onSuccess();
        else if (null != bleCalibrateCallback)
            bleCalibrateCallback.onSuccess();
    }

    /**
     * QuaririaCallback receives the exception itself, while the VCK callback receives it converted
     * by toVckException.
     */
    private void onFailed(QuaririaException ex) {
        isRunning = false;
        if (null != calibrateCallback)
            calibrateCallback.onError(ex);
        else if (null != bleCalibrateCallback)
            bleCalibrateCallback.onFailure(ex.toVckException());
    }
}
