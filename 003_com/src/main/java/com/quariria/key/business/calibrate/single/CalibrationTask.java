/*
 * Prepares calibration data for a vehicle, uploads it and prompts for calibration when needed. The
 * first call for a VIN fetches data from the cloud synchronously with a 10 s timeout and records
 * in SPHelper that it did. Later calls start run on a new thread for a 30 s fetch, so the cache
 * read right afterwards may still hold earlier data. Cached data is uploaded through
 * MultiCalibrationUploader, whose result reaches the caller on the main thread through
 * MainThreadCallback. calibrate itself ends with onSuccess.
 */
package com.quariria.key.business.calibrate.single;

import androidx.annotation.NonNull;

import com.quariria.key.business.InitBusiness;
import com.quariria.key.business.VehicleConnector;
import com.quariria.key.business.bean.QuaririaVehicleProperty;
import com.quariria.key.business.calibrate.MultiCalibrationUploader;
import com.quariria.key.business.calibrate.cloud.CalibrateDataFetcher;
import com.quariria.key.business.vehicle.VehicleConnectionPool;
import com.quariria.key.cache.BleCalibrateCache;
import com.quariria.key.callback.QuaririaCallback;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.delegate.ConnectGlobalDelegate;
import com.quariria.key.tools.SPHelper;
import com.quariria.key.util.TextUtils;

public final class CalibrationTask implements Runnable {

    /**
     * Snapshot of the cache taken during calibrate; run does not update it.
     */
    private String calibrateData;

    protected QuaririaCallback callback;

    private int calibrateType;

    private String vin;


    public final void calibrate(String vin, @NonNull QuaririaCallback callback) {
        this.callback = callback;
        this.vin = vin;

        // Per-VIN preference flag; it is set even when the fetch fails, so the blocking fetch
        // happens once per VIN.
        if (!Boolean.parseBoolean(SPHelper.getIns(InitBusiness.getContext()).getValue("KEY_HAS_REQUEST_CALIBRATE_PRE_" + vin, "false"))) {
            CalibrateDataFetcher.FetchResult fetchResult = new CalibrateDataFetcher().fetchCalibrateData(vin, 10000L);
            SPHelper.getIns(InitBusiness.getContext()).setValue("KEY_HAS_REQUEST_CALIBRATE_PRE_" + vin, "true");
            if (fetchResult.resultCode == 0) {
                BleCalibrateCache.getInstance().
                        init(InitBusiness.getContext())
                        .setCalibrateData(vin, fetchResult.dataType, fetchResult.calibrateData)
                        .onSave(InitBusiness.getContext());
            }
        } else {
            // Background refresh; run reads vin, which calibrate assigned before starting the
            // thread.
            new Thread(this).start();

        }
        calibrateData = BleCalibrateCache.getInstance().init(InitBusiness.getContext()).getCalibrateData();
        calibrateType = BleCalibrateCache.getInstance().getCalibrateType();
        LogUtils.i(this, "缓存的标定数据类型：" + calibrateType + "，缓存数据为：" + calibrateData);

        // Upload runs even when the cloud fetch failed, using whatever data was already cached.
        if (TextUtils.isNotEmpty(calibrateData)) {
            QuaririaVehicleProperty property;
            property = ((VehicleConnector) VehicleConnectionPool.getInstance().get(vin)).getVehicleProperty();
            // The upload result is delivered later on the main thread, separately from the
            // onSuccess call at the end of this method.
            new MultiCalibrationUploader().upload(calibrateData, property, "0000", new MainThreadCallback(this));
        }

        // Prompts at most once per VIN; the flag is set before the type check, so cached types 1
        // and 4 also use up the flag without prompting.
        if (!Boolean.parseBoolean(SPHelper.getIns(InitBusiness.getContext()).getValue("KEY_HAS_NOTIFY_CALIBRATE_PRE_" + vin, "false"))) {
            SPHelper.getIns(InitBusiness.getContext()).setValue("KEY_HAS_NOTIFY_CALIBRATE_PRE_" + vin, "true");
            if (calibrateType != 1 && calibrateType != 4) {
                ConnectGlobalDelegate.getInstance().getListener().onCalibrateRequest();
                ConnectGlobalDelegate.getInstance().getListener().onCalibrateRequest(vin);
            }
        }
        callback.onSuccess();
    }

    @Override
    public final void run() {
        CalibrateDataFetcher.FetchResult fetchResult;

        // 30000 ms timeout; blocking is acceptable here because this runs on its own thread.
        fetchResult = new CalibrateDataFetcher().fetchCalibrateData(vin, 30000L);
        if (fetchResult.resultCode == 0) {
            BleCalibrateCache.getInstance().
                    init(InitBusiness.getContext())
                    .setCalibrateData(vin, fetchResult.dataType, fetchResult.calibrateData)
                    .onSave(InitBusiness.getContext());
        }

    }


}
