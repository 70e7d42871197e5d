/*
 * Runs one calibration for a vehicle. It gets calibration data from the server into the cache,
 * writes any cached data to the vehicle through UserInfoUploader, and tells the connect listener,
 * at most once per vin, that calibration is requested. Shared-preference flags keyed by vin record
 * the first fetch and the first notification. The first call for a vin fetches synchronously with
 * a 10 s timeout before reading the cache. Later calls start run() on a new thread with a 30 s
 * timeout and read the cache right away, so a fetched update helps only later calls.
 */
package com.quariria.key.business.calibrate.send;

import androidx.annotation.NonNull;

import com.quariria.key.business.InitBusiness;
import com.quariria.key.business.VehicleConnector;
import com.quariria.key.business.calibrate.UserInfoUploader;
import com.quariria.key.business.calibrate.match.CalibrateDataFetcher;
import com.quariria.key.business.connect.VehicleConnectManager;
import com.quariria.key.cache.BleCalibrateCache;
import com.quariria.key.callback.QuaririaCallback;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.global.ConnectGlobalDelegate;
import com.quariria.key.tools.SPHelper;
import com.quariria.key.util.TextUtils;

/**
 * 标定任务（请求服务端下发标定数据后再发送）
 */
public final class CalibrateTask implements Runnable {
    /**
     * The caller gets onSuccess at once when nothing is sent. Otherwise the result comes through
     * CalibrateResultCallback after the write.
     */
    protected QuaririaCallback callback;
    private String vin;

    private String calibrateData;
    private int calibrateType;

    public final void calibrate(String vin, @NonNull QuaririaCallback callback) {
        this.callback = callback;
        this.vin = vin;

        if (!Boolean.parseBoolean(SPHelper.getIns(InitBusiness.getAppContext())
                .getValue("KEY_HAS_REQUEST_CALIBRATE_PRE_" + this.vin, "false"))) {
            CalibrateDataFetcher.FetchResult result = new CalibrateDataFetcher().fetchCalibrateData(this.vin, 10 * 1000);
            // The flag is set whatever the status. For example, a first fetch ending in 3003 still
            // sets it true, leaves the cache as it was, and makes later calls use the background
            // fetch.
            SPHelper.getIns(InitBusiness.getAppContext())
                    .setValue("KEY_HAS_REQUEST_CALIBRATE_PRE_" + this.vin, "true");
            if (result.status == 0) {
                BleCalibrateCache.getInstance().init(InitBusiness.getAppContext())
                        .setCalibrateData(this.vin, result.type, result.signalValue)
                        .onSave(InitBusiness.getAppContext());
            }
        } else {
            // Runs the fetch in run() on its own thread without waiting for it, so the cache read
            // below may still see the older data.
            new Thread(this).start();
        }

        BleCalibrateCache bleCalibrateCache = BleCalibrateCache.getInstance().init(InitBusiness.getAppContext());
        calibrateData = bleCalibrateCache.getCalibrateData();
        calibrateType = BleCalibrateCache.getInstance().getCalibrateType();
        // These cached values drive the send, the notification check and the final success report
        // below.
        LogUtils.i(this, "缓存的标定数据类型：" + calibrateType + "，缓存数据为：" + calibrateData);

        // The property comes from the connector registered for this vin.
        if (TextUtils.isNotEmpty(calibrateData)) {
            // 发送缓存的标定数据
            UserInfoUploader requester = new UserInfoUploader();
            // A send result reaches the caller through CalibrateResultCallback. No immediate
            // onSuccess is reported at the end of this method in this case.
            requester.writeCalibrationToBle(calibrateData
                    , ((VehicleConnector) VehicleConnectManager.getInstance().get(this.vin)).getVehicleProperty()
                    , "0000"
                    , new CalibrateResultCallback(this));
        }

        if (!Boolean.parseBoolean(SPHelper.getIns(InitBusiness.getAppContext())
                .getValue("KEY_HAS_NOTIFY_CALIBRATE_PRE_" + vin, "false"))) { // 每辆车只通知一次标定请求
            SPHelper.getIns(InitBusiness.getAppContext())
                    .setValue("KEY_HAS_NOTIFY_CALIBRATE_PRE_" + vin, "true");
            // With type 1 or 4 the notification is skipped, but the flag above is already true.
            // For example, a first call with type 1 sets the flag without notifying, and a later
            // call with type 2 still does not notify.
            if (calibrateType != 1 && calibrateType != 4) {
                ConnectGlobalDelegate.getIns().getVehicleConnectListener().onCalibrateRequest();
                ConnectGlobalDelegate.getIns().getVehicleConnectListener().onCalibrateRequest(vin);
            }
        }
        // Success is reported at once only when no data was sent.
        if (!TextUtils.isNotEmpty(calibrateData)) {
            this.callback.onSuccess();
        }
    }

    @Override
    public final void run() {
        CalibrateDataFetcher fetcher = new CalibrateDataFetcher();
        // Runs on the background thread. Only status 0 updates and saves the cache; any other
        // status is dropped without a report.
        CalibrateDataFetcher.FetchResult result = fetcher.fetchCalibrateData(vin, 30 * 1000);
        if (result.status == 0) {
            BleCalibrateCache.getInstance().init(InitBusiness.getAppContext())
                    .setCalibrateData(vin, result.type, result.signalValue)
                    .onSave(InitBusiness.getAppContext());
        }
    }
}
