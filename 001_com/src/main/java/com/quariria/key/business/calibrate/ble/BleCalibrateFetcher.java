/*
 * Fetches a vehicle's calibration data from the cloud and blocks the calling thread until an
 * answer arrives or the timeout passes. fetchCalibrateData checks the VIN and the network, then
 * starts a worker thread that sends the request. It then waits on a private lock. The HTTP
 * callbacks fill in a shared CalibrateResult and set a done flag under that lock before notifying,
 * so the waiting caller returns the filled result.
 */
package com.quariria.key.business.calibrate.ble;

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

/**
 * Get the calibration data from cloud server
 *
 */
public final class BleCalibrateFetcher {

    /**
     * Outcome of one fetch: resultCode 0 means calibrateData and dataType came from the server,
     * and any other code leaves them at null and 0.
     */
    public static final class CalibrateResult {
        public int resultCode;
        public String calibrateData;
        public int dataType;
    }

    /**
     * Returns at once with 3000 for an empty VIN or 4000 when the network check fails, and
     * otherwise waits up to timeout milliseconds. A timeout of 0 makes Object.wait block until a
     * callback notifies.
     */
    public final CalibrateResult fetchCalibrateData(final String vin, long timeout) {

        // One-element arrays let the anonymous callbacks, which can only capture final locals,
        // write the result and the flag.
        final CalibrateResult[] result = {new CalibrateResult()};
        // stays 1 when no answer arrives before the timeout
        result[0].resultCode = 1;

        final Object lock = new Object();
        final boolean[] done = new boolean[1];

        LogUtils.d(MultiCalibrateHelper.class, "getBleCalibrateData() vin:" + vin);

        if (StringUtils.isEmpty(vin)) {
            result[0].resultCode = 3000;
            return result[0];
        }

        if (!NetTool.isNetOK(InitBusiness.getAppContext())) {
            result[0].resultCode = 4000;
            return result[0];
        }
        // The request is issued from a new thread so the current thread can go on to the timed
        // wait below.
        Thread task = new Thread(new Runnable() {
            @Override
            public void run() {

                // The locally cached algorithm version is sent along with the VIN in the request.
                String bleVersion = BleCalibrateCache.getInstance().getBleVersion();

                LogUtils.i(this, "蓝牙定位算法版本：" + bleVersion);

                RequestCenter.getBleCalibrateData(new BleMatchRequest(vin, bleVersion), new DisposeDataListener() {

                    @Override
                    public void onSuccess(Object responseObj) {
                        // ble calibrate data need only clearJson
                        SimpleResponse simpleResponse = (SimpleResponse) responseObj;
                        String jsonStr = simpleResponse.getClearJson();
                        LogUtils.d(this, "getBleCalibrateData result = " + jsonStr);

                        // An empty body counts as a failure and wakes the waiter straight away,
                        // without reaching the JSON parse.
                        if (TextUtils.isEmpty(jsonStr)) {
                            result[0].resultCode = 3003;
                            synchronized (lock) {
                                done[0] = true;
                                lock.notifyAll();
                            }
                            return;
                        }
                        try {
                            Gson gson = new Gson();
                            BleMatchDataBean bleMatchDataBean = gson.fromJson(jsonStr, BleMatchDataBean.class);
                            // Only a parsed bean with a non-empty signalVal is a success. For
                            // example, a body whose signalVal is empty yields 3003, the same code
                            // as a parse exception.
                            if (null != bleMatchDataBean && com.quariria.key.util.TextUtils.isNotEmpty(bleMatchDataBean.getSignalVal())) {//如果有参数更新
                                result[0].resultCode = 0;
                                result[0].calibrateData = bleMatchDataBean.getSignalVal();
                                result[0].dataType = bleMatchDataBean.getType();
                            } else {
                                result[0].resultCode = 3003;
                            }

                        } catch (Exception e) {
                            result[0].resultCode = 3003;
                        }

                        // The result fields are written before done is set under the lock, so a
                        // caller woken by this notify reads the finished values.
                        synchronized (lock) {
                            done[0] = true;
                            lock.notifyAll();
                        }
                    }

                    @Override
                    public void onFailure(OkHttpException e) {
                        // A request failure maps to the same 3003 as an empty or unusable body.
                        result[0].resultCode = 3003;
                        synchronized (lock) {
                            done[0] = true;
                            lock.notifyAll();
                        }
                    }
                });
            }
        });
        task.start();
        // A callback that fires before this wait starts sets a flag under lock, so the caller
        // then skips the wait and returns the code that is already set.
        synchronized (lock) {
            // The wait runs once. When it ends by notify, timeout or interrupt, the method returns
            // whatever code the result holds at that moment, for example 1 if nothing has answered
            // yet.
            try {
                if (!done[0]) {
                    lock.wait(timeout);
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        return result[0];
    }

}
