/*
 * Fetches a vehicle's BLE calibration data from the server and hands it to the caller
 * synchronously. syncGetCalibrate first checks the VIN and the network, then starts a worker
 * thread that reads the algorithm version from BleCalibrateCache and sends the request through
 * RequestCenter. The caller blocks on a private monitor until the listener reports back or the
 * timeout runs out. Each listener branch writes its outcome into a shared one-element Response
 * array, then sets a done flag under the monitor and notifies.
 */
package com.quariria.key.business.calibrate.dk;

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

public class CalibrateDataGetter {

    /**
     * Result holder whose resultCode carries the outcome: 0 means calibrateData and calibrateType
     * were filled, 3000 means an empty VIN, 4000 means no network, and 3003 means an empty,
     * unparseable or failed reply. resultMsg is not written by this class.
     */
    public static class Response {
        public int resultCode;

        public int calibrateType;
        public String calibrateData;
        public String resultMsg;
    }

    public Response syncGetCalibrate(String vin, long timeOut) {
        // One-element arrays let the anonymous listener, which can only capture effectively final
        // locals, write the result and the done flag back to this frame.
        final Response[] response = {new Response()};
        // Starts at 1 so that a caller returning on timeout, before any listener ran, sees a
        // nonzero code instead of a success.
        response[0].resultCode = 1;
        final Object mutex = new Object();
        final boolean[] done = {false};
        LogUtils.d(MultiCalibrateHelper.class, "getBleCalibrateData() vin:" + vin);
        if (StringUtils.isEmpty(vin)) {
            response[0].resultCode = 3000;

            return response[0];
        }

        if (!NetTool.isNetOK(InitBusiness.getAppContext())) {
            response[0].resultCode = 4000;

            return response[0];
        }

        new Thread(new Runnable() {
            @Override
            public void run() {

                String algorithmVersion = BleCalibrateCache.getInstance().getBleVersion();
                LogUtils.i(this, "蓝牙定位算法版本：" + algorithmVersion);
                BleMatchRequest bleMatchRequest = new BleMatchRequest(vin, algorithmVersion);

                RequestCenter.getBleCalibrateData(bleMatchRequest, new DisposeDataListener<SimpleResponse>() {
                    @Override
                    public void onSuccess(SimpleResponse responseObj) {
                        String clearJson = responseObj.getClearJson();
                        LogUtils.d(this, "getBleCalibrateData result = " + clearJson);
                        if (TextUtils.isEmpty(clearJson)) {
                            response[0].resultCode = 3003;
                            synchronized (mutex) {
                                done[0] = true;
                                mutex.notifyAll();
                            }
                            return;
                        }

                        try {
                            Gson gson = new Gson();
                            BleMatchDataBean matchData = gson.fromJson(clearJson, BleMatchDataBean.class);
                            // Success needs both a parsed bean and a non-empty signal value; the
                            // type is then copied along with it. Anything else, including a Gson
                            // exception, becomes 3003.
                            if (null != matchData && com.quariria.key.util.TextUtils.isNotEmpty(matchData.getSignalVal())) {
                                response[0].resultCode = 0;
                                response[0].calibrateData = matchData.getSignalVal();
                                response[0].calibrateType = matchData.getType();
                            } else {
                                response[0].resultCode = 3003;
                            }
                        } catch (Exception e) {
                            response[0].resultCode = 3003;
                        }

                        synchronized (mutex) {
                            done[0] = true;
                            mutex.notifyAll();
                        }
                    }

                    @Override
                    public void onFailure(OkHttpException error) {
                        response[0].resultCode = 3003;
                        synchronized (mutex) {
                            done[0] = true;
                            mutex.notifyAll();
                        }
                    }
                });

            }
        }).start();

        synchronized (mutex) {
            try {
                // The done check runs under the same lock the listener uses to notify. This covers
                // a reply that arrives before the caller reaches wait; without it the caller would
                // sleep the whole timeout after notifyAll had already fired.
                if (!done[0]) {
                    // Returns on notify or after timeOut milliseconds. Per Object.wait, a timeOut
                    // of 0 waits with no limit.
                    mutex.wait(timeOut);
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        return response[0];
    }
}
