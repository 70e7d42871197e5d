/*
 * Runs multi-module calibration for a vehicle: once LoginBleHelper returns a login code, a worker
 * thread resolves calibration data and its type, writes them over BLE through UserInfoUploader,
 * and reports to the caller. Data comes from the cache, then a short cloud fetch, then a default
 * picked by GATT version. The worker may also raise a calibration prompt for the VIN through the
 * global vehicle connect listener. It then saves the data and type to the cache and runs a longer
 * cloud fetch. That fetch's result replaces the cache entry unless the existing entry is type 4
 * and the cloud type is not 1. The three fields carry the state of the latest run.
 */
package com.quariria.key.business.calibrate.multi;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.quariria.key.business.InitBusiness;
import com.quariria.key.business.bean.QuaririaVehicleProperty;
import com.quariria.key.business.calibrate.UserInfoUploader;
import com.quariria.key.business.calibrate.match.CalibrateDataFetcher;
import com.quariria.key.cache.BleCalibrateCache;
import com.quariria.key.callback.QuaririaCallback;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.config.SDKConfigManager;
import com.quariria.key.exception.QuaririaException;
import com.quariria.key.global.ConnectGlobalDelegate;
import com.quariria.key.tools.MainHandler;

public final class MultiCalibrateManager {

    /**
     * Set from isAutoMode on each call; when true, the calibration prompt is never raised.
     */
    boolean autoMode = false;

    String calibrateData;
    /**
     * Read with the cached data or taken from the first cloud result. Type 0 or 2 can trigger the
     * prompt, and type 4 blocks replacement by later non-type-1 cloud data.
     */
    int calibrateType;

    public MultiCalibrateManager() {
    }

    /**
     * Returns right away; the callback is invoked from the BLE write result on the worker flow,
     * not from this call.
     */
    public final void startCalibration(final QuaririaVehicleProperty property,
                                       boolean isAutoMode,
                                       @NonNull final QuaririaCallback callback) {
        autoMode = isAutoMode;

        LoginBleHelper.getSenseLoginCode(property, new LoginBleHelper.Callback() {
            @Override
            public void onGetLoginCodeResult(final String loginInfo) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        calibrateData = BleCalibrateCache.getInstance().init(InitBusiness.getAppContext())
                                .getCalibrateData();

                        calibrateType = BleCalibrateCache.getInstance().getCalibrateType();


                        LogUtils.i("MultiCalibrateHelper", "缓存的标定数据类型：" + calibrateType + "，缓存数据为：" + calibrateData);

                        // An empty cache triggers a cloud fetch with a limit of 5000. On status 0
                        // both value and type come from it; otherwise the cached type is kept
                        // while the data stays empty.
                        if (TextUtils.isEmpty(calibrateData)) {
                            CalibrateDataFetcher.FetchResult nowData = new CalibrateDataFetcher()
                                    .fetchCalibrateData(property.getVin(), 5000);
                            LogUtils.i("MultiCalibrateHelper", "强制请求的云端标定数据结果为：" + nowData.status + "，标定数据为："
                                    + nowData.signalValue + "，标定数据类型为：" + nowData.type);
                            if (nowData.status == 0) {
                                calibrateData = nowData.signalValue;
                                calibrateType = nowData.type;
                            }

                        }

                        // Picks the default by GATT version, 1 or any other value; the type is
                        // left as it was.
                        if (TextUtils.isEmpty(calibrateData)) {
                            if (SDKConfigManager.getGattVersion() == 1) {
                                calibrateData = "000000000000000000000000000000";
                            } else {
                                calibrateData = "4C4C5ACE50C8C8C8C81D";
                            }
                        }

                        // Prompt only in manual mode, for type 0 or 2, and when the cache has no
                        // notify mark for this VIN. Example: manual run, type 2, no mark gives
                        // true; auto mode or type 1 gives false.
                        boolean isNeedNotifyCalibrateRequest = false;
                        if (!autoMode && (calibrateType == 0 || calibrateType == 2) &&
                                !BleCalibrateCache.getInstance()
                                        .hasNotifyCalibrate(InitBusiness.getAppContext(), property.getVin())) {
                            isNeedNotifyCalibrateRequest = true;
                        }
                        UserInfoUploader calibrateRequester = new UserInfoUploader();
                        // A final copy is needed because the anonymous callbacks below can only
                        // capture effectively final locals.
                        final boolean shouldNotify = isNeedNotifyCalibrateRequest;
                        // Both outcomes report onSuccess to the caller and run the same prompt
                        // logic, so a failed BLE write does not stop the flow.
                        calibrateRequester.writeCalibrationToBle(calibrateData, property, loginInfo, new QuaririaCallback() {
                            @Override
                            public void onSuccess() {
                                final String vin = property.getVin();
                                callback.onSuccess();

                                // 需要时通知校准请求
                                if (shouldNotify) {
                                    // The mark that the check above reads is stored before the
                                    // listener is called, and both the no-argument and the VIN
                                    // overloads of onCalibrateRequest are invoked through
                                    // MainHandler rather than on the worker thread.
                                    MainHandler.getInstance().post(new Runnable() {
                                        @Override
                                        public void run() {
                                            BleCalibrateCache.getInstance().setHasNotifyCalibrate(
                                                    InitBusiness.getAppContext(), vin);
                                            ConnectGlobalDelegate.getIns().getVehicleConnectListener()
                                                    .onCalibrateRequest();
                                            ConnectGlobalDelegate.getIns().getVehicleConnectListener()
                                                    .onCalibrateRequest(vin);
                                        }
                                    });
                                }
                            }

                            @Override
                            public void onError(QuaririaException exception) {
                                final String vin = property.getVin();
                                callback.onSuccess();

                                // 需要时通知校准请求
                                if (shouldNotify) {
                                    MainHandler.getInstance().post(new Runnable() {
                                        @Override
                                        public void run() {
                                            BleCalibrateCache.getInstance().setHasNotifyCalibrate(
                                                    InitBusiness.getAppContext(), vin);
                                            ConnectGlobalDelegate.getIns().getVehicleConnectListener()
                                                    .onCalibrateRequest();
                                            ConnectGlobalDelegate.getIns().getVehicleConnectListener()
                                                    .onCalibrateRequest(vin);
                                        }
                                    });
                                }
                            }
                        });

                        // Saved right after the write call, without waiting for its callback. The
                        // type stored here comes from the cache or the first fetch.
                        BleCalibrateCache.getInstance().init(InitBusiness.getAppContext())
                                .setCalibrateData(property.getVin(), calibrateType, calibrateData)
                                .onSave(InitBusiness.getAppContext());

                        // A second fetch with a limit of 30000 runs on the same worker thread
                        // after the save. A failed status or an empty value leaves the entry as
                        // saved above.
                        CalibrateDataFetcher.FetchResult nowData = new CalibrateDataFetcher()
                                .fetchCalibrateData(property.getVin(), 30000);
                        if (nowData.status == 0 && !TextUtils.isEmpty(nowData.signalValue)) {
                            // Type 1 cloud data always replaces the entry, and other cloud types
                            // are skipped only when the current type is 4. Example: cached type 4
                            // with cloud type 2 keeps the type 4 data, while cached type 0 with
                            // cloud type 2 stores the cloud data.
                            if (nowData.type == 1) {
                                LogUtils.i("MultiCalibrateHelper", "保存CCD数据和数据类型");
                                BleCalibrateCache.getInstance().init(InitBusiness.getAppContext())
                                        .setCalibrateData(property.getVin(), nowData.type, nowData.signalValue)
                                        .onSave(InitBusiness.getAppContext());
                            } else if (calibrateType == 4) {
                                LogUtils.i("MultiCalibrateHelper", "不更新DCD数据");
                                return;
                            } else {
                                LogUtils.i("MultiCalibrateHelper", "保存DCD数据和数据类型");
                                BleCalibrateCache.getInstance().init(InitBusiness.getAppContext())
                                        .setCalibrateData(property.getVin(), nowData.type, nowData.signalValue)
                                        .onSave(InitBusiness.getAppContext());
                            }
                        }
                    }
                }).start();

            }
        });
    }
}
