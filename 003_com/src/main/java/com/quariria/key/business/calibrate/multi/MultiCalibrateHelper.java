/*
 * Gets a virtual code and then, on a new thread, picks calibration data and uploads it. The data
 * comes from the cache first, then from a cloud fetch limited to 10 s, then from a constant chosen
 * by GATT version. The chosen value is uploaded and saved in the cache for the vin. A second cloud
 * fetch of up to 30 s then overwrites the cache only when it succeeds. The caller's callback
 * receives onSuccess whether the upload succeeds or fails.
 */
package com.quariria.key.business.calibrate.multi;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.quariria.key.business.InitBusiness;
import com.quariria.key.business.bean.QuaririaVehicleProperty;
import com.quariria.key.business.calibrate.MultiCalibrationUploader;
import com.quariria.key.business.calibrate.cloud.CalibrateDataFetcher;
import com.quariria.key.cache.BleCalibrateCache;
import com.quariria.key.callback.QuaririaCallback;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.config.SDKConfigManager;
import com.quariria.key.exception.QuaririaException;

public class MultiCalibrateHelper {

    private static final String TAG = "MultiCalibrateHelper";
    /**
     * Written by the worker thread on each run. It holds the value chosen most recently by this
     * instance.
     */
    String mCalibrateData;
    /**
     * The upload step runs from the virtual-code callback and starts its own thread, so this
     * method itself does not block on the network.
     */
    public void prepareMultiCalibration(final QuaririaVehicleProperty property,
            @NonNull final QuaririaCallback callback) {
        VirtualCodeHelper.fetchVirtualCode(property, new VirtualCodeHelper.VirtualCodeCallback() {
            @Override
            public void onResult(String virtualCode) {
                processUploadCalibrateData(property, virtualCode, callback);
            }
        });
    }

    private void processUploadCalibrateData(final QuaririaVehicleProperty property, final String virtualCode,
            @NonNull final QuaririaCallback callback) {
        // A separate thread is needed because the two blocking fetches below can hold it for up to
        // 10 s and 30 s.
        new Thread(new Runnable() {
            @Override
            public void run() {
                mCalibrateData =
                        BleCalibrateCache.getInstance()
                                .init(InitBusiness.getContext())
                                .getCalibrateData();
                LogUtils.i(TAG, "缓存数据为：" + mCalibrateData);
                if (TextUtils.isEmpty(mCalibrateData)) {
                    // The cloud is asked only when the cache is empty. Any result code other than
                    // 0 leaves the data empty, so the default is used next.
                    CalibrateDataFetcher.FetchResult fetchResult = new CalibrateDataFetcher().fetchCalibrateData(property.getVin(), 10000L);
                    LogUtils.i(TAG, "强制请求的云端标定数据结果为：" + fetchResult.resultCode + "，标定数据为：" + fetchResult.calibrateData + "，标定数据类型为：" + fetchResult.dataType);
                    if (fetchResult.resultCode == 0) {
                        mCalibrateData = fetchResult.calibrateData;
                    }
                }
                // Makes sure the uploader always gets non-empty data.
                if (TextUtils.isEmpty(mCalibrateData)) {
                    mCalibrateData = getDefaultCalibrateData();
                }
                MultiCalibrationUploader uploader = new MultiCalibrationUploader();
                // Both upload outcomes report onSuccess to the caller. A failure is only logged.
                uploader.upload(mCalibrateData, property, virtualCode, new QuaririaCallback() {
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
                // The value is cached right after upload is called, even when it is the default.
                // For example, a first run with an empty cache and a failed fetch caches the
                // default, so the next run skips the 10 s fetch unless updateCalibrate has
                // replaced it.
                BleCalibrateCache.getInstance()
                        .init(InitBusiness.getContext())
                        .setCalibrateData(property.getVin(), mCalibrateData)
                        .onSave(InitBusiness.getContext());
                // Runs on the same worker thread, so that thread stays busy for up to 30 s more
                // after the upload call.
                updateCalibrate(property.getVin());
            }
        }).start();
    }

    /**
     * GATT version 1 gets the first constant, and every other version gets the second.
     */
    final String getDefaultCalibrateData() {
        if (SDKConfigManager.getGattVersion() == 1) {
            return "000000000000000000000000000000";
        } else {
            return "4C4C5ACE50C8C8C8C81D";
        }
    }

    /**
     * A failed refresh, or one with empty data, leaves the cache unchanged, so the value
     * processUploadCalibrateData just saved stays in place.
     */
    final void updateCalibrate(String vin) {
        CalibrateDataFetcher.FetchResult fetchResult = new CalibrateDataFetcher().fetchCalibrateData(vin, 30000L);
        if (fetchResult.resultCode == 0 && !TextUtils.isEmpty(fetchResult.calibrateData)) {
            BleCalibrateCache.getInstance()
                    .init(InitBusiness.getContext())
                    .setCalibrateData(vin, fetchResult.calibrateData)
                    .onSave(InitBusiness.getContext());
        }
    }
}
