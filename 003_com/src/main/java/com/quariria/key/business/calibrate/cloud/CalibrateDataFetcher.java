/*
 * Turns an asynchronous HTTP request for BLE calibration data into a blocking call.
 * fetchCalibrateData first rejects an empty vin (3000) or a missing network (4000). Otherwise it
 * starts a worker thread that reads the BLE version from the cache and sends the request, and the
 * caller waits on a local lock for up to the timeout. The request callbacks write into a shared
 * FetchResult, then set a done flag and notify under that lock. The caller gets 0 with data on
 * success, 3003 for any request or parse failure, and keeps the initial 1 if no callback arrives
 * in time.
 */
package com.quariria.key.business.calibrate.cloud;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.quariria.key.business.InitBusiness;
import com.quariria.key.business.calibrate.multi.MultiCalibrateHelper;
import com.quariria.key.cache.BleCalibrateCache;
import com.quariria.key.components.dependence.okhttp.exception.OkHttpException;
import com.quariria.key.components.dependence.okhttp.listener.DisposeDataListener;
import com.quariria.key.components.implementation.http.RequestCenter;
import com.quariria.key.components.implementation.http.request.BleMatchRequest;
import com.quariria.key.components.implementation.http.response.SimpleResponse;
import com.quariria.key.components.implementation.http.response.bean.BleMatchDataBean;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.tools.NetTool;
import com.quariria.key.tools.StringUtils;

public final class CalibrateDataFetcher {

    /**
     * calibrateData and dataType are written only on success, so on any other code they keep their
     * defaults of null and 0.
     */
    public static final class FetchResult {
        public int    resultCode;
        public int    dataType;
        public String calibrateData;
    }

    /**
     * Blocks the calling thread for up to timeout milliseconds. A timeout of 0 makes Object.wait
     * wait until notified, with no time limit.
     */
    public final FetchResult fetchCalibrateData(final String vin, long timeout) {
        // One-element arrays let the anonymous callbacks, which may only capture effectively final
        // locals, write the outcome and the done flag back to this method.
        final FetchResult[] result = new FetchResult[1];
        result[0] = new FetchResult();
        // 1 is what the caller sees when neither callback has run before the wait ends, whether by
        // timeout or by interruption.
        result[0].resultCode = 1;
        final Object lock = new Object();
        final boolean[] done = new boolean[1];
        LogUtils.d(MultiCalibrateHelper.class, "getBleCalibrateData() vin:" + vin);
        // An empty vin returns 3000 straight away, with no thread and no request.
        if (StringUtils.isEmpty(vin)) {
            result[0].resultCode = 3000;
            return result[0];
        }

        // With no network the method returns 4000 without starting the worker thread.
        if (!NetTool.isNetOK(InitBusiness.getAppContext())) {
            result[0].resultCode = 4000;
            return result[0];
        }

        // The request is started from a worker thread while this thread waits on lock below. A
        // callback that fires before the wait begins sets a flag under lock, so the caller then
        // skips the wait and returns the fields that are already set.
        new Thread(
                new Runnable() {
                    @Override
                    public void run() {
                        // The version is read on the worker thread and sent with the vin in the
                        // request.
                        String bleVersion = BleCalibrateCache.getInstance().getBleVersion();
                        LogUtils.i(this, "蓝牙定位算法版本：" + bleVersion);
                        RequestCenter.getBleCalibrateData(
                                new BleMatchRequest(vin, bleVersion),
                                new DisposeDataListener() {
                                    @Override
                                    public void onSuccess(Object responseObj) {
                                        SimpleResponse response = (SimpleResponse) responseObj;
                                        String result02 = response.getClearJson();
                                        LogUtils.d(this, "getBleCalibrateData result = " + result02);
                                        // An empty decrypted body counts as the same failure,
                                        // 3003, as a network error.
                                        if (TextUtils.isEmpty(result02)) {
                                            result[0].resultCode = 3003;
                                        } else {
                                            try {
                                                BleMatchDataBean bleMatchDataBean =
                                                        new Gson()
                                                                .fromJson(
                                                                        result02,
                                                                        BleMatchDataBean.class);

                                                // Success needs a parsed bean with a non-empty
                                                // signal value. Only then are the code set to 0 and
                                                // the signal and type copied. A bean with an empty
                                                // signal value falls to 3003.
                                                if (bleMatchDataBean != null
                                                        && com.quariria.key.util.TextUtils.isNotEmpty(
                                                        bleMatchDataBean.getSignalVal())) {
                                                    result[0].resultCode = 0;
                                                    result[0].calibrateData =
                                                            bleMatchDataBean.getSignalVal();
                                                    result[0].dataType = bleMatchDataBean.getType();
                                                } else {
                                                    result[0].resultCode = 3003;
                                                }
                                            } catch (Exception e) {
                                                // A Gson parse error is turned into 3003 instead of
                                                // propagating out of the HTTP callback, so the done
                                                // flag below is still set.
                                                result[0].resultCode = 3003;
                                            }
                                        }
                                        // The fields are written before the flag is set under the
                                        // lock, so once the waiter wakes and returns, the fields
                                        // are already in place.
                                        synchronized (lock) {
                                            done[0] = true;
                                            lock.notifyAll();
                                        }
                                    }

                                    @Override
                                    public void onFailure(OkHttpException exception) {
                                        // Transport failures share 3003 with bad or empty data, so
                                        // callers cannot tell the two apart from the code alone.
                                        result[0].resultCode = 3003;
                                        synchronized (lock) {
                                            done[0] = true;
                                            lock.notifyAll();
                                        }
                                    }
                                });
                    }
                })
                .start();
        // Block until the request callback notifies or the timeout elapses
        synchronized (lock) {
            try {
                if (!done[0]) {
                    lock.wait(timeout);
                }
            } catch (InterruptedException e) {
                // The interrupt is only printed and the method returns whatever the result holds,
                // which is 1 if no callback has run yet. Catching InterruptedException clears the
                // thread's interrupt status.
                e.printStackTrace();
            }
        }
        return result[0];
    }
}
