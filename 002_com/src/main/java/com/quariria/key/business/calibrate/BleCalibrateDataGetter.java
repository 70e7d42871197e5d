/*
 * Fetches BLE calibration data for a vehicle from the server, stores it in BleCalibrateCache and
 * reports the result through a QuaririaCallback. getCalibrateOnline first validates the vin. It
 * skips the request for location types 1 and 2, then checks the network. It then sends a
 * BleMatchRequest that carries the cached algorithm version. requestListener parses the
 * asynchronous reply, saves the signal value under the stored vin and calls back. The callback and
 * vin live in fields shared between the request and that reply.
 */
package com.quariria.key.business.calibrate;

import android.util.Log;

import com.google.gson.Gson;
import com.quariria.key.business.InitBusiness;
import com.quariria.key.business.calibrate.multi.MultiCalibrateHelper;
import com.quariria.key.cache.BleCalibrateCache;
import com.quariria.key.callback.QuaririaCallback;
import com.quariria.key.components.dependence.okhttp.exception.OkHttpException;
import com.quariria.key.components.dependence.okhttp.listener.DisposeDataListener;
import com.quariria.key.components.implementation.http.RequestCenter;
import com.quariria.key.components.implementation.http.request.BleMatchRequest;
import com.quariria.key.components.implementation.http.response.SimpleResponse;
import com.quariria.key.components.implementation.http.response.bean.BleMatchDataBean;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.config.SDKConfigManager;
import com.quariria.key.exception.QuaririaException;
import com.quariria.key.tools.NetTool;
import com.quariria.key.tools.StringUtils;
import com.quariria.key.util.TextUtils;

public class BleCalibrateDataGetter {

    private static final String TAG = "BleCalibrateDataGetter";

    /**
     * Written only after every early-exit check passes. requestListener reads it to key the saved
     * data, so each reply uses whichever vin was set last.
     */
    private String vin;

    public void getCalibrateOnline(String vin, QuaririaCallback callback) {
        LogUtils.d(MultiCalibrateHelper.class, "getBleCalibrateData() vin:" + vin);
        // Stored before validation so even the early errors below reach the caller. A null
        // callback falls back to defaultCallback through getCallback.
        this.callback = callback;

        if (StringUtils.isEmpty(vin)) {
            getCallback().onError(new QuaririaException(3000));
            return;
        }
        // Location types 1 and 2 need no server data here, so they report success without a
        // request and without touching the cache.
        if (SDKConfigManager.getBleLocationType() == 1) {
            getCallback().onSuccess();
            return;
        }
        if (SDKConfigManager.getBleLocationType() == 2) {
            getCallback().onSuccess();
            return;
        }
        // The network check comes after the type checks, so types 1 and 2 succeed even offline.
        if (!NetTool.isNetOK(InitBusiness.getAppContext())) {
            getCallback().onError(new QuaririaException(4000));
            return;
        }

        this.vin = vin;

        // The cached algorithm version goes into the request alongside the vin.
        String algorithmVersion = BleCalibrateCache.getInstance().getBleVersion();
        LogUtils.i(this, "蓝牙定位算法版本：" + algorithmVersion);
        BleMatchRequest bleMatchRequest = new BleMatchRequest(vin, algorithmVersion);
        RequestCenter.getBleCalibrateData(bleMatchRequest, requestListener);
    }

    private DisposeDataListener<SimpleResponse> requestListener = new DisposeDataListener<SimpleResponse>() {
        @Override
        public void onSuccess(SimpleResponse response) {
            String clearJson = response.getClearJson();
            LogUtils.d(TAG, "getBleCalibrateData result = " + clearJson);

            // Success needs non-empty JSON that parses into a bean with a non-empty signal value.
            // An empty body, a parse exception or a missing signal value all fall through to error
            // 3003 below.
            if (TextUtils.isNotEmpty(clearJson)) {
                try {
                    BleMatchDataBean matchData = new Gson().fromJson(clearJson, BleMatchDataBean.class);
                    if (null != matchData && TextUtils.isNotEmpty(matchData.getSignalVal())) {
                        // init binds the cache to the app context, setCalibrateData records the
                        // signal value for the vin, and onSave persists it. Success is reported
                        // only after this chain returns.
                        BleCalibrateCache
                                .getInstance()
                                .init(InitBusiness.getAppContext())
                                .setCalibrateData(vin, matchData.getSignalVal())
                                .onSave(InitBusiness.getAppContext());
                        getCallback().onSuccess();
                        return;
                    }
                } catch (Exception e) {
                    LogUtils.e(TAG, "getBleCalibrateData error " + e.toString());
                }
            }

            getCallback().onError(new QuaririaException(3003));
        }

        @Override
        public void onFailure(OkHttpException event) {
            // HTTP failures map to the same code 3003 as an unusable reply. The OkHttp code and
            // message reach only the log.
            getCallback().onError(new QuaririaException(3003));
            LogUtils.e(TAG, "getBleCalibrateData()  onFailure  code = " + event.getErrorCode() + "   , msg=" + event.getErrorMessage());
        }
    };

    private QuaririaCallback callback;
    /**
     * Returns the caller's callback or, when it is null, defaultCallback, which only logs. This
     * lets every result path call back without its own null check.
     */
    private QuaririaCallback getCallback() {
        if (null == callback) {
            return defaultCallback;
        }
        return callback;
    }

    private QuaririaCallback defaultCallback = new QuaririaCallback() {
        @Override
        public void onSuccess() {
            Log.i(TAG, "get calibrate data success ~~");
        }

        @Override
        public void onError(QuaririaException e) {
            Log.d(TAG, "get calibrate data fail " + e.toString());
        }
    };
}
