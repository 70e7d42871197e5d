/*
 * Gets login info for a vehicle, then on a background thread picks a calibration string and
 * uploads it with that login info. The string comes from the local cache first, then from a cloud
 * fetch, and last from a fixed default chosen by GATT version. After the upload call the string is
 * saved in the cache under the VIN. A second, longer cloud fetch then refreshes that cache entry
 * when it succeeds.
 */
package com.quariria.key.business.calibrate.multi;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.quariria.key.business.InitBusiness;
import com.quariria.key.business.bean.QuaririaVehicleProperty;
import com.quariria.key.business.calibrate.CalibrateRequester;
import com.quariria.key.business.calibrate.match.CalibrateDataFetcher;
import com.quariria.key.cache.BleCalibrateCache;
import com.quariria.key.callback.QuaririaCallback;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.config.SDKConfigManager;
import com.quariria.key.exception.QuaririaException;

public class MultiCalibrateHelper {

    private static final String TAG = "MultiCalibrateHelper";

    /**
     * Written by the worker thread in processUploadCalibrateData and overwritten on each run, so
     * overlapping runs on one instance share this value.
     */
    String mCalibrateData;

    public MultiCalibrateHelper() {
    }

    /**
     * Returns at once; the caller's callback fires later, after LoginInfoLoader reports and the
     * worker thread reaches the upload result.
     */
    public void prepareMultiCalibration(final QuaririaVehicleProperty property, @NonNull final QuaririaCallback callback) {

        LoginInfoLoader.load(property, new LoginInfoLoader.Listener() {
            @Override
            public void onLoaded(final String loginInfo) {
                processUploadCalibrateData(property, loginInfo, callback);
            }
        });

    }

    private void processUploadCalibrateData(final QuaririaVehicleProperty property, final String loginInfo,
                                            @NonNull final QuaririaCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                mCalibrateData = BleCalibrateCache.getInstance().init(InitBusiness.getContext())
                        .getCalibrateData();

                LogUtils.i(TAG, "缓存数据为：" + mCalibrateData);

                // An empty cache triggers a blocking cloud fetch with a limit of 10000. Only
                // status 0 adopts its signalValue; any other status leaves the value empty.
                if (TextUtils.isEmpty(mCalibrateData)) {
                    CalibrateDataFetcher.FetchResult nowData = new CalibrateDataFetcher()
                            .fetchCalibrateData(property.getVin(), 10000);
                    LogUtils.i(TAG, "强制请求的云端标定数据结果为：" + nowData.status + "，标定数据为：" + nowData.signalValue
                            + "，标定数据类型为：" + nowData.type);
                    if (nowData.status == 0) {
                        mCalibrateData = nowData.signalValue;
                    }
                }

                // Reached when neither cache nor cloud gave data, so the upload below never
                // receives an empty string.
                if (TextUtils.isEmpty(mCalibrateData)) {
                    mCalibrateData = getDefaultCalibrateData();
                }

                CalibrateRequester calibrateRequester = new CalibrateRequester();
                calibrateRequester.uploadCalibrateInfo(mCalibrateData, property, loginInfo, new QuaririaCallback() {
                    @Override
                    public void onSuccess() {
                        callback.onSuccess();
                    }

                    // A failed upload is only logged and the caller still gets onSuccess, so the
                    // flow continues whatever the upload outcome.
                    @Override
                    public void onError(QuaririaException exception) {
                        LogUtils.i(this, "upload user login info failed");
                        callback.onSuccess();
                    }
                });

                // Runs regardless of the upload result, so the cache holds the chosen string for
                // this VIN, default included.
                BleCalibrateCache.getInstance().init(InitBusiness.getContext())
                        .setCalibrateData(property.getVin(), mCalibrateData)
                        .onSave(InitBusiness.getContext());

                // 拉取云端标定数据，更新本地缓存
                updateCalibrate(property.getVin());

            }
        }).start();
    }

    /**
     * GATT version 1 selects the zero-filled string; every other version value selects the second
     * one.
     */
    final String getDefaultCalibrateData() {
        if (SDKConfigManager.getGattVersion() == 1) {
            return "000000000000000000000000000000";
        } else {
            return "4C4C5ACE50C8C8C8C81D";
        }
    }


    /**
     * 更新校准数据
     *
     * @param newVin vin码
     */
    final void updateCalibrate(final String newVin) {
        // 请求云端更新
        CalibrateDataFetcher.FetchResult nowData = new CalibrateDataFetcher()
                .fetchCalibrateData(newVin, 30000L);
        // A failed or empty cloud result returns without writing, which leaves the value saved by
        // the worker thread in place.
        if (nowData.status != 0 || TextUtils.isEmpty(nowData.signalValue)) {
            return;
        }
        //存储云端的校准数据
        BleCalibrateCache.getInstance().init(InitBusiness.getContext())
                .setCalibrateData(newVin, nowData.signalValue)
                .onSave(InitBusiness.getContext());
    }
}
