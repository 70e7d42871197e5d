/*
 * After a vehicle connects, makes sure calibration data is fetched, cached and written back to the
 * vehicle, and reports the outcome to a QuaririaCallback. checkCalibrateAfterConnect stores the
 * VIN and callback in fields, then runs the steps in order: fetch from the server into
 * BleCalibrateCache, read the cache into fields, upload any cached data over BLE, and raise a
 * calibrate request once per VIN. The server fetch blocks the caller on the first connect for a
 * VIN and runs on a background thread after that. The callback completes either directly or
 * through the upload's result posted to the main thread.
 */
package com.quariria.key.business.calibrate.single;

import androidx.annotation.NonNull;

import com.quariria.key.business.InitBusiness;
import com.quariria.key.business.calibrate.UserInfoUploader;
import com.quariria.key.business.calibrate.dk.CalibrateDataGetter;
import com.quariria.key.business.connect.VehicleConnectManager;
import com.quariria.key.cache.BleCalibrateCache;
import com.quariria.key.callback.QuaririaCallback;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.exception.QuaririaException;
import com.quariria.key.global.ConnectGlobalDelegate;
import com.quariria.key.tools.MainHandler;
import com.quariria.key.tools.SPHelper;
import com.quariria.key.util.TextUtils;

/**
 * Note: 单模式下获取标定数据
 */
public class SingleSimpleCalibrationHelper {

    /**
     * Each prefix is followed by the VIN to form a per-vehicle key, stored through SPHelper as the
     * string "true" or "false".
     */
    private static final String KEY_HAS_NOTIFY_CALIBRATE_PRE = "KEY_HAS_NOTIFY_CALIBRATE_PRE_";
    private static final String KEY_HAS_REQUEST_CALIBRATE_PRE = "KEY_HAS_REQUEST_CALIBRATE_PRE_";

    private String vin;
    protected QuaririaCallback calibrateCallback;

    /**
     * Filled by getLocalCalibrateData. A non-empty value starts the upload and also stops the
     * direct onSuccess at the end of checkCalibrateAfterConnect, so the callback completes exactly
     * once.
     */
    private String localCalibrateData;
    /**
     * Calibration type read from the cache. The values 1 and 4 suppress the first-connect
     * calibrate request.
     */
    private int cacheDataType;


    public SingleSimpleCalibrationHelper() {

    }

    public void checkCalibrateAfterConnect(String vin, @NonNull final QuaririaCallback callback) {
        calibrateCallback = callback;
        this.vin = vin;

        // Must run before getLocalCalibrateData. On the first connect for this VIN the fetch is
        // synchronous, so its result is already cached when the cache is read.
        getCalibrateFromServer();

        getLocalCalibrateData();

        if (TextUtils.isNotEmpty(localCalibrateData)) {
            uploadCalibrate();
        }

        String hasNotifyTag = SPHelper.getIns(InitBusiness.getAppContext())
                .getValue(KEY_HAS_NOTIFY_CALIBRATE_PRE + vin, "false");
        boolean hasNotifyCalibrate = Boolean.parseBoolean(hasNotifyTag);
        if (!hasNotifyCalibrate) {
            // The flag is written before the type check, so the request is weighed only on the
            // first connect per VIN. If the type was 1 or 4 at that point, later connects send no
            // request either.
            SPHelper.getIns(InitBusiness.getAppContext())
                    .setValue(KEY_HAS_NOTIFY_CALIBRATE_PRE + vin, String.valueOf(true));
            // 缓存的标定数据类型不是 1 或 4 时通知需要标定
            if (cacheDataType != 1 && cacheDataType != 4) {
                // Both listener overloads are fired, one without and one with the VIN.
                ConnectGlobalDelegate.getIns().getVehicleConnectListener().onCalibrateRequest();
                ConnectGlobalDelegate.getIns().getVehicleConnectListener().onCalibrateRequest(vin);
            }
        }

        // Called only when no upload was started. Otherwise the upload's outcome reaches
        // calibrateCallback, posted to the main thread.
        if (!TextUtils.isNotEmpty(localCalibrateData)) {
            calibrateCallback.onSuccess();
        }
    }

    /**
     * 获取服务器标定数据
     */
    private void getCalibrateFromServer() {
        String hasRequestTag = SPHelper.getIns(InitBusiness.getAppContext())
                .getValue(KEY_HAS_REQUEST_CALIBRATE_PRE + vin, "false");
        boolean hasRequestCalibrate = Boolean.parseBoolean(hasRequestTag);

        // The first fetch for this VIN blocks the calling thread, with 10000L passed to the
        // getter. The flag is saved whatever the result code is, so later connects take the
        // background branch even if this fetch failed.
        if (!hasRequestCalibrate) {
            CalibrateDataGetter getter = new CalibrateDataGetter();
            CalibrateDataGetter.Response response = getter.syncGetCalibrate(vin, 10000L);
            SPHelper.getIns(InitBusiness.getAppContext())
                    .setValue(KEY_HAS_REQUEST_CALIBRATE_PRE + vin, String.valueOf(true));
            if (response.resultCode == 0) {
                BleCalibrateCache.getInstance().init(InitBusiness.getAppContext())
                        .setCalibrateData(vin, response.calibrateType, response.calibrateData)
                        .onSave(InitBusiness.getAppContext());
            }
        } else {
            // Later fetches run on a new thread with 30000L passed. The save may land after
            // getLocalCalibrateData has already read the cache, in which case the refreshed data
            // is only used on a later connect.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    CalibrateDataGetter getter = new CalibrateDataGetter();
                    CalibrateDataGetter.Response response = getter.syncGetCalibrate(vin, 30000L);
                    if (response.resultCode == 0) {
                        BleCalibrateCache.getInstance().init(InitBusiness.getAppContext())
                                .setCalibrateData(vin, response.calibrateType, response.calibrateData)
                                .onSave(InitBusiness.getAppContext());
                    }
                }
            }).start();
        }
    }

    /**
     * 获取本地标定数据
     */
    private void getLocalCalibrateData() {
        localCalibrateData = BleCalibrateCache.getInstance().init(InitBusiness.getAppContext()).getCalibrateData();
        cacheDataType = BleCalibrateCache.getInstance().getCalibrateType();

        LogUtils.i(this, "缓存的标定数据类型：" + cacheDataType + "，缓存数据为：" + localCalibrateData);
    }

    /**
     * 上传/同步标定至车端
     */
    private void uploadCalibrate() {
        // Wraps the caller's callback so the write outcome is delivered on the main thread through
        // MainHandler, whatever thread it arrives on.
        QuaririaCallback callback = new QuaririaCallback() {
            @Override
            public void onSuccess() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        calibrateCallback.onSuccess();
                    }
                });
            }

            @Override
            public void onError(final QuaririaException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        calibrateCallback.onError(e);
                    }
                });
            }
        };
        // VehicleConnectManager must hold an entry for this VIN, because getVehicleProperty is
        // called on the result of get(vin) directly.
        new UserInfoUploader().writeCalibrationToBle(localCalibrateData,
                VehicleConnectManager.getInstance().get(vin).getVehicleProperty(),
                "0000", callback);
    }

    private void runOnUiThread(Runnable runnable) {
        MainHandler.getInstance().post(runnable);
    }

}
