/*
 * Picks calibration data for a vehicle, writes it over BLE after getting a login code, and saves
 * it in the cache. The work runs on a background thread. The data comes from the cache first. If
 * the cache is empty, a cloud fetch with a 5 s timeout is tried, and after that a built-in default
 * chosen by GATT version. Once the BLE write ends, whether it succeeded or not, the caller always
 * gets onSuccess. When it is needed, the listener is also asked on the main thread to request user
 * calibration, at most once per VIN. The thread then blocks for up to 30 s on a cloud refresh of
 * the cached data. The three fields are rewritten on each call, so calls running at the same time
 * on one instance share them.
 */
package com.quariria.key.business.calibrate.multi;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.quariria.key.business.InitBusiness;
import com.quariria.key.business.bean.QuaririaVehicleProperty;
import com.quariria.key.business.calibrate.UserInfoUploader;
import com.quariria.key.business.calibrate.dk.CalibrateDataGetter;
import com.quariria.key.business.calibrate.single.CalibrateDataType;
import com.quariria.key.cache.BleCalibrateCache;
import com.quariria.key.callback.QuaririaCallback;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.config.SDKConfigManager;
import com.quariria.key.exception.QuaririaException;
import com.quariria.key.global.ConnectGlobalDelegate;
import com.quariria.key.tools.MainHandler;

public class MultiCalibrateWithSelfCalibrate {
    private static final String TAG = "MultiCalibrateHelper";
    /**
     * Hex string handed to writeCalibrationToBle. It is set on the worker thread.
     */
    private String mCalibrateData;
    /**
     * Holds a CalibrateDataType value. updateCalibrate reads it later to decide whether a non-CCD
     * cloud result may replace the cache.
     */
    private int mCalibrateDataType;

    /**
     * Set on each prepareMultiCalibration call. When true, needUserCalibrate is false whatever the
     * data type.
     */
    private boolean isActivateConnect = false;
    /**
     * 预处理多模块
     *
     * @param property          连接的车辆信息
     * @param isActivateConnect 是否为首次激活
     */
    public void prepareMultiCalibration(final QuaririaVehicleProperty property, boolean isActivateConnect, @NonNull final QuaririaCallback callback) {
        this.isActivateConnect = isActivateConnect;
        // The upload starts only inside this callback, which passes the login code through as
        // loginResult.
        LoginBleHelper.getSenseLoginCode(property, new LoginBleHelper.Callback() {

            @Override
            public void onGetLoginCodeResult(String loginCode) {
                processUploadCalibrateData(property, loginCode, callback);
            }
        });
    }

    private void processUploadCalibrateData(final QuaririaVehicleProperty property, final String loginResult, @NonNull final QuaririaCallback callback) {
        // A separate thread is used because syncGetCalibrate blocks, first for up to 5 s and later
        // for up to 30 s in updateCalibrate.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // 加载缓存的标定数据
                mCalibrateData = BleCalibrateCache.getInstance()
                        .init(InitBusiness.getAppContext()).getCalibrateData();
                // The type is read on its own, so it can keep its cached value even when the
                // cached data is empty.
                mCalibrateDataType = BleCalibrateCache.getInstance().getCalibrateType();
                LogUtils.i(TAG, "缓存的标定数据类型：" + mCalibrateDataType + "，缓存数据为：" + mCalibrateData);
                // The cloud is asked only when the cache holds no data. Only resultCode 0 replaces
                // both fields; any other code leaves the cached values in place.
                if (TextUtils.isEmpty(mCalibrateData)) {
                    // 强制请求，更新标定
                    CalibrateDataGetter.Response calibrationResponse = new CalibrateDataGetter()
                            .syncGetCalibrate(property.getVin(), 5000L);
                    LogUtils.i(TAG, "强制请求的云端标定数据结果为：" + calibrationResponse.resultCode + "，标定数据为："
                            + calibrationResponse.calibrateData + "，标定数据类型为：" + calibrationResponse.calibrateType);
                    if (calibrationResponse.resultCode == 0) {
                        mCalibrateData = calibrationResponse.calibrateData;
                        mCalibrateDataType = calibrationResponse.calibrateType;
                    }
                }
                // Reached when the cloud call failed or returned empty data. The type is left as
                // it was, so a default can be saved together with an older type.
                if (TextUtils.isEmpty(mCalibrateData)) {
                    mCalibrateData = getDefaultCalibrateData();
                }
                // Example: not an activation, type DCD, and this VIN not yet notified gives true.
                // Type CCD or LCD, or an activation, gives false.
                final boolean needUserCalibrate = !isActivateConnect && (mCalibrateDataType == CalibrateDataType.NONE || mCalibrateDataType == CalibrateDataType.DCD)
                        && !BleCalibrateCache.getInstance().hasNotifyCalibrate(InitBusiness.getAppContext(),property.getVin());
                // Both outcomes take the same path, so a failed write still ends in
                // callback.onSuccess.
                new UserInfoUploader().writeCalibrationToBle(mCalibrateData, property, loginResult, new QuaririaCallback() {
                    @Override
                    public void onSuccess() {
                        processWriteResult(property.getVin(), needUserCalibrate, callback);
                    }

                    @Override
                    public void onError(QuaririaException e) {
                        processWriteResult(property.getVin(), needUserCalibrate, callback);
                    }
                });
                // Saves the chosen data and type, including a default value, before the cloud
                // refresh runs.
                BleCalibrateCache.getInstance()
                        .init(InitBusiness.getAppContext())
                        .setCalibrateData(property.getVin(), mCalibrateDataType, mCalibrateData)
                        .onSave(InitBusiness.getAppContext());
                // Blocks this worker thread for up to 30 s.
                updateCalibrate(property.getVin());
            }
        }).start();
    }

    private void processWriteResult(String vin, boolean needUserCalibrate, final QuaririaCallback callback) {
        // Success is reported first. The user-calibration request can only follow it.
        callback.onSuccess();
        if (!needUserCalibrate) {
            return;
        }
        final String vinChecked = vin;
        // The flag is set before the listener runs. Any later call for this VIN then computes
        // needUserCalibrate as false, so the request is sent only once.
        MainHandler.getInstance().post(new Runnable() {
            @Override
            public void run() {
                // 如果之前没有通知过标定，并且使用的是无类型/DCD数据，则通知标定
                // 先标志为已通知，不要重复通知
                BleCalibrateCache.getInstance().setHasNotifyCalibrate(InitBusiness.getAppContext(), vinChecked);
                // 再回调给用户
                ConnectGlobalDelegate.getIns().getVehicleConnectListener().onCalibrateRequest();
                // Both listener overloads are called, the one with no arguments and the one taking
                // the VIN.
                ConnectGlobalDelegate.getIns().getVehicleConnectListener().onCalibrateRequest(vinChecked);
            }
        });
    }

    private String getDefaultCalibrateData() {
        final String DATA_V0 = "4C4C5ACE50C8C8C8C81D";
        final String DATA_V1 = "000000000000000000000000000000";
        // GATT version 1 selects DATA_V1, and any other version selects DATA_V0.
        return SDKConfigManager.getGattVersion() == 1 ? DATA_V1 : DATA_V0;
    }

    /**
     * 阻塞 更新标定
     */
    private void updateCalibrate(String vin) {

        // 更新标定
        CalibrateDataGetter.Response calibrationResponse = new CalibrateDataGetter().syncGetCalibrate(vin, 30000L);
        // Only a successful, non-empty response changes the cache. CCD is always saved. Any other
        // type is saved unless the current type is LCD. Example: current LCD with cloud DCD keeps
        // the LCD data; current NONE with cloud DCD saves the DCD data.
        if (calibrationResponse.resultCode == 0 && !TextUtils.isEmpty(calibrationResponse.calibrateData)) {
            if (calibrationResponse.calibrateType == CalibrateDataType.CCD) {
                LogUtils.i(TAG, "保存CCD数据和数据类型");
                BleCalibrateCache.getInstance().init(InitBusiness.getAppContext())
                        .setCalibrateData(vin, calibrationResponse.calibrateType, calibrationResponse.calibrateData)
                        .onSave(InitBusiness.getAppContext());
            } else if (mCalibrateDataType == CalibrateDataType.LCD) {
                // 当前使用 LCD数据，不更新DCD 与数据类型
                LogUtils.i(TAG, "不更新DCD数据");
            } else {
                LogUtils.i(TAG, "保存DCD数据和数据类型");
                BleCalibrateCache.getInstance().init(InitBusiness.getAppContext())
                        .setCalibrateData(vin, calibrationResponse.calibrateType, calibrationResponse.calibrateData)
                        .onSave(InitBusiness.getAppContext());
            }
        }
    }

}
