/*
 * Prepares a multi-module calibration: it obtains a login code, chooses calibration data, writes
 * both to the vehicle over BLE, and then refreshes the cached data. prepareMultiCalibration gets
 * the code from LoginBleHelper, and processUploadCalibrateData continues on a new thread. That
 * thread takes the data from the cache, or else from a 10-second synchronous server request, or
 * else from a default that depends on the GATT version. It passes the data to UserInfoUploader,
 * saves it to the cache, and finally makes a 30-second server request to update the cache.
 */
package com.quariria.key.business.calibrate.multi;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.quariria.key.business.InitBusiness;
import com.quariria.key.business.bean.QuaririaVehicleProperty;
import com.quariria.key.business.calibrate.UserInfoUploader;
import com.quariria.key.business.calibrate.dk.CalibrateDataGetter;
import com.quariria.key.cache.BleCalibrateCache;
import com.quariria.key.callback.QuaririaCallback;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.config.SDKConfigManager;
import com.quariria.key.exception.QuaririaException;

public class MultiCalibrateHelper {

    private static final String TAG = "MultiCalibrateHelper";
    /**
     * Written on the worker thread and kept on the instance, so calls made on the same helper
     * share this field.
     */
    private String mCalibrateData;

    public void prepareMultiCalibration(final QuaririaVehicleProperty property, @NonNull final QuaririaCallback callback) {
        LoginBleHelper.getSenseLoginCode(property, new LoginBleHelper.Callback() {
            @Override
            public void onGetLoginCodeResult(final String loginResult) {
                processUploadCalibrateData(property, loginResult, callback);
            }
        });
    }

    private void processUploadCalibrateData(final QuaririaVehicleProperty property, final String loginResult,
                                            @NonNull final QuaririaCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // step1 region 判断本地是否有离线数据
                mCalibrateData = BleCalibrateCache.getInstance()
                        .init(InitBusiness.getAppContext())
                        .getCalibrateData();
                LogUtils.i(TAG, "缓存数据为：" + mCalibrateData);
                // The server is asked only when the cache is empty, and its data is used only with
                // resultCode 0.
                if (TextUtils.isEmpty(mCalibrateData)) {
                    // endregion
                    CalibrateDataGetter.Response response =
                            new CalibrateDataGetter().syncGetCalibrate(property.getVin(), 10 * 1000L);
                    LogUtils.i(TAG, "强制请求的云端标定数据结果为：" + response.resultCode +
                            "，标定数据为：" + response.calibrateData + "，标定数据类型为：" + response.calibrateType);
                    if (response.resultCode == 0) {
                        mCalibrateData = response.calibrateData;
                    }
                }
                // The default covers an empty cache together with a failed fetch, so the BLE write
                // always gets non-empty data.
                if (TextUtils.isEmpty(mCalibrateData)) {
                    mCalibrateData = getDefaultCalibrateData();
                }

                // step2 region 上传登录唯一标识
                final UserInfoUploader uploader = new UserInfoUploader();
                // The caller's callback receives onSuccess whether the upload succeeds or fails; a
                // failure is only logged.
                uploader.writeCalibrationToBle(mCalibrateData, property, loginResult, new QuaririaCallback() {
                    @Override
                    public void onSuccess() {
                        callback.onSuccess();
                    }

                    @Override
                    public void onError(QuaririaException exception) {
                        LogUtils.i(this, "upload user login info failed");
                        callback.onSuccess();
                    }
                });
                // endregion

                // step3 region 写入数据到本地
                BleCalibrateCache.getInstance()
                        .init(InitBusiness.getAppContext())
                        .setCalibrateData(property.getVin(), mCalibrateData)
                        .onSave(InitBusiness.getAppContext());
                // endregion

                // step4 region 请求最新的校准数据
                updateCalibrate(property.getVin());
                //endregion
            }
        }).start();
    }

    private String getDefaultCalibrateData() {
        // GATT version 1 selects the V1 string and any other version selects V0.
        String defaultCalibrateDataV0 = "4C4C5ACE50C8C8C8C81D";
        String defaultCalibrateDataV1 = "000000000000000000000000000000";
        return SDKConfigManager.getGattVersion() == 1 ? defaultCalibrateDataV1 : defaultCalibrateDataV0;
    }

    private void updateCalibrate(final String vin) {
        // Blocks this worker for up to 30 s. On a nonzero code or empty data it returns early, and
        // the cache keeps the value saved in step 3.
        CalibrateDataGetter.Response response = new CalibrateDataGetter().syncGetCalibrate(vin, 30 * 1000L);
        if (response.resultCode != 0
                || TextUtils.isEmpty(response.calibrateData)) {
            return;
        }
        BleCalibrateCache.getInstance()
                .init(InitBusiness.getAppContext())
                .setCalibrateData(vin, response.calibrateData)
                .onSave(InitBusiness.getAppContext());
    }

}
