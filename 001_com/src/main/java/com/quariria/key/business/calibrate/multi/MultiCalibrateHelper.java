/*
 * Prepares a vehicle's calibration by obtaining a virtual code token, uploading calibration data
 * with it and refreshing the locally cached calibration from the cloud. After the token arrives,
 * all work runs on one background thread. That thread picks the data from the cache first, then
 * from a 10-second cloud fetch, then from a built-in default, and keeps it in mCalibrateData. It
 * then uploads the data, saves it to the cache, and finally blocks up to 30 seconds on a second
 * cloud fetch that can replace the cached value.
 */
package com.quariria.key.business.calibrate.multi;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.quariria.key.business.AppContextHolder;
import com.quariria.key.business.bean.QuaririaVehicleProperty;
import com.quariria.key.business.calibrate.CalibrateUploader;
import com.quariria.key.business.calibrate.ble.BleCalibrateFetcher;
import com.quariria.key.cache.BleCalibrateCache;
import com.quariria.key.callback.QuaririaCallback;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.config.SDKConfigManager;
import com.quariria.key.exception.QuaririaException;

public class MultiCalibrateHelper {

    private static final String TAG = "MultiCalibrateHelper";

    /**
     * Calibration string chosen for the current upload; it is written by the background thread in
     * processUploadCalibrateData.
     */
    String mCalibrateData;

    /**
     * The callback is handed on to the upload step, which is reached once VirtualCodeHelper
     * reports a token; every shown path there reports either a real or a default token.
     */
    public void prepareMultiCalibration(final QuaririaVehicleProperty property, @NonNull final QuaririaCallback callback) {
        // 1 get virtual code. 2, upload calibrate data 3, update calibrate wherever.
        VirtualCodeHelper.requestVirtualCode(property, new VirtualCodeHelper.ResultCallback() {
            @Override
            public void onResult(String token) {
                processUploadCalibrateData(property, token, callback);
            }
        });

    }


    private void processUploadCalibrateData(final QuaririaVehicleProperty property, final String token, @NonNull final QuaririaCallback callback) {

        // A new thread is used because both cloud fetches below block for up to their timeouts.
        new Thread(new Runnable() {
            @Override
            public void run() {

                mCalibrateData = BleCalibrateCache.getInstance()
                        .init(AppContextHolder.getContext())
                        .getCalibrateData();

                LogUtils.i(TAG, "缓存数据为：" + mCalibrateData);

                // The cloud fetch runs only when the cache is empty. Any non-zero result code
                // leaves the field empty, so the default below is used.
                if (TextUtils.isEmpty(mCalibrateData)) {
                    BleCalibrateFetcher.CalibrateResult calibrateResult = new BleCalibrateFetcher().fetchCalibrateData(property.getVin(), 10_000);
                    LogUtils.i(TAG, "强制请求的云端标定数据结果为：" + calibrateResult.resultCode + "，标定数据为：" + calibrateResult.calibrateData + "，标定数据类型为：" + calibrateResult.dataType);
                    if (calibrateResult.resultCode == 0) {
                        mCalibrateData = calibrateResult.calibrateData;
                    }
                }

                if (TextUtils.isEmpty(mCalibrateData)) {
                    mCalibrateData = getDefaultCalibrateData();
                }

                CalibrateUploader uploader = new CalibrateUploader();
                uploader.uploadCalibration(mCalibrateData, property, token, new QuaririaCallback() {
                    @Override
                    public void onSuccess() {
                        callback.onSuccess();
                    }

                    @Override
                    public void onError(QuaririaException error) {
                        LogUtils.i(this, "upload user login info failed");
                        callback.onSuccess();
                    }
                });

                // The chosen value is cached under the VIN right after the upload call, whatever
                // the upload's outcome.
                BleCalibrateCache.getInstance().init(AppContextHolder.getContext())
                        .setCalibrateData(property.getVin(), mCalibrateData)
                        .onSave(AppContextHolder.getContext());


                // Refreshes the cache from the cloud even when cached data was used. For example,
                // with X cached and the cloud returning Y, X is uploaded now and Y is what the
                // next run reads from the cache.
                updateCalibrate(property.getVin());
            }
        }).start();

    }

    /**
     * Fallback when neither the cache nor the cloud gave data; the returned string depends only on
     * whether the configured GATT version is 1.
     */
    final String getDefaultCalibrateData() {
        if (1 == SDKConfigManager.getGattVersion()) {
            return "000000000000000000000000000000";
        }
        return "4C4C5ACE50C8C8C8C81D";
    }

    /**
     * Blocks up to 30 seconds and leaves the cache untouched unless the fetch returns code 0 with
     * non-empty data.
     */
    final void updateCalibrate(final String vin) {
        BleCalibrateFetcher fetcher = new BleCalibrateFetcher();
        BleCalibrateFetcher.CalibrateResult result = fetcher.fetchCalibrateData(vin, 30_000);
        if (result.resultCode != 0 || (TextUtils.isEmpty(result.calibrateData))) {
            return;
        }

        BleCalibrateCache.getInstance().init(AppContextHolder.getContext())
                .setCalibrateData(vin, result.calibrateData)
                .onSave(AppContextHolder.getContext());
    }
}
