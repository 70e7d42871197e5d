/*
 * Handles the device's reply to a single-module calibration request sent by SingleCalibrator and
 * turns the reply's result code into one final outcome on the caller's callback. Result -13
 * finishes the run. When the reply's action matches command 1410 for the current GATT version,
 * non-empty calibration data is saved to BleCalibrateCache. Codes 63 and any unknown code fail
 * with error 7002, while 90 only logs that calibration is still running. Every final outcome,
 * including a transport failure in onFail, first cancels the pending step timers through
 * SingleCalibrator.removeCalibrateListeners.
 */
package com.quariria.key.business.calibrate.single;

import android.text.TextUtils;

import com.quariria.key.ble.bean.BleWholeProtocol;
import com.quariria.key.ble.bean.recv.BleSingleCalibrationResponse;
import com.quariria.key.ble.resend.BleProtocolListener;
import com.quariria.key.business.InitBusiness;
import com.quariria.key.cache.BleCalibrateCache;
import com.quariria.key.callback.QuaririaCallback;
import com.quariria.key.components.dependence.error.BleException;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.config.SDKConfigManager;
import com.quariria.key.config.vehiclecommand.special.SpecialCommand;
import com.quariria.key.exception.QuaririaException;

final class CalibrateReceiveCallback implements BleProtocolListener {

    /**
     * Used only as the log tag for this callback's messages.
     */
    private SingleCalibrator singleCalibrator;

    /**
     * VIN under which received calibration data is stored in the cache.
     */
    private String vin;
    private QuaririaCallback callback;


    CalibrateReceiveCallback(SingleCalibrator singleCalibrator, String vin, QuaririaCallback callback) {
        this.singleCalibrator = singleCalibrator;
        this.vin = vin;
        this.callback = callback;
    }


    @Override
    public void onFail(BleException e) {
        LogUtils.e(this, "bleUserMatch onReceive onFail--------");
        // BLE-level failure is reported wrapped, and the scheduled step timer is then cancelled so
        // the timeout path does not also run.
        callback.onError(new QuaririaException(e));
        SingleCalibrator.removeCalibrateListeners();

    }

    @Override
    public void onReceive(Object obj, BleWholeProtocol bleWholeProtocol) {
        // The cast expects a BleSingleCalibrationResponse for this request; any other object
        // throws ClassCastException.
        BleSingleCalibrationResponse bleSingleCalibrationResponse = (BleSingleCalibrationResponse) obj;
        LogUtils.e(this, "BleOnReceiveCallback onReceive " + bleSingleCalibrationResponse.toString());
        LogUtils.d(this.singleCalibrator, "分析单模块校准结果");
        switch (bleSingleCalibrationResponse.getResult()) {
            case -13:
                //校准完成
                LogUtils.e(this.singleCalibrator, "单模块校准结果成功");

                // Only replies whose action equals the command word for 1410 under the current
                // GATT version carry data to store; other -13 replies succeed without saving
                // anything.
                if (bleSingleCalibrationResponse.getAction() == SpecialCommand.getCommandWord(1410, SDKConfigManager.getGattVersion())) {
                    String calibrationData = bleSingleCalibrationResponse.getCalibrationData();
                    if (!TextUtils.isEmpty(calibrationData)) {
                        // Location type 5 stores data under type 4 and skips the save when the
                        // cache already holds CCD data (type 1); other location types use the
                        // plain setCalibrateData overload.
                        if (5 == SDKConfigManager.getBleLocationType()) {
                            if (BleCalibrateCache.getInstance().init(InitBusiness.getContext()).getCalibrateType() == 1) {
                                //如果本地保存的数据是CCD数据，不保存用户校准数据
                                LogUtils.i(this.singleCalibrator, "本地保存的数据是CCD数据，不保存用户校准数据");
                            } else {
                                BleCalibrateCache.getInstance().init(InitBusiness.getContext()).setCalibrateData(this.vin, 4, calibrationData).onSave(InitBusiness.getContext());
                                LogUtils.d(this.singleCalibrator, "单模块校准结束，存储数据完成, " + calibrationData);
                            }
                        } else {
                            BleCalibrateCache.getInstance().init(InitBusiness.getContext()).setCalibrateData(this.vin, calibrationData).onSave(InitBusiness.getContext());
                            LogUtils.d(this.singleCalibrator, "单模块校准结束，存储数据完成, " + calibrationData);
                        }
                    } else {
                        LogUtils.d(this.singleCalibrator, "单模块校准结束，但是没有数据");
                    }
                }
                // Timers are cancelled before onSuccess so the caller does not get a timeout error
                // after success.
                SingleCalibrator.removeCalibrateListeners();
                callback.onSuccess();

                break;
            case 63:
                LogUtils.d(this.singleCalibrator, "单模块校准失败");
                SingleCalibrator.removeCalibrateListeners();
                callback.onError(new QuaririaException(7002));

                break;
            case 90:
                // Intermediate status: timers stay active and the callback is not called, so the
                // run waits for a later reply or the timeout.
                LogUtils.d(this.singleCalibrator, "单模块校准进行中");

                break;
            default:
                // Any unlisted code, for example 0, is handled like 63 and reported as 7002.
                LogUtils.e(this.singleCalibrator, "单模块校准结果异常");
                SingleCalibrator.removeCalibrateListeners();
                callback.onError(new QuaririaException(7002));
                break;

        }
    }
}
