/*
 * Sends a server request for one vehicle's calibration data on a new thread and blocks the caller
 * until a reply or the timeout, then returns a status with the signal value and type. The caller
 * and FetchRunnable share a one-element FetchResult array and a lock object. FetchResponseListener
 * fills the result, sets the runnable's done flag and calls notifyAll on that lock, which ends the
 * caller's timed wait.
 */
package com.quariria.key.business.calibrate.match;

import com.quariria.key.business.InitBusiness;
import com.quariria.key.business.calibrate.multi.MultiCalibrateHelper;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.tools.NetTool;
import com.quariria.key.tools.StringUtils;

/**
 * 请求服务端，拉取蓝牙标定数据
 */
public final class CalibrateDataFetcher {
    /**
     * A status of 0 means signalValue and type were filled from the reply; any other status leaves
     * them unset.
     */
    public static final class FetchResult {
        public int status;
        public String signalValue;
        public int type;
    }

    public final FetchResult fetchCalibrateData(String vin, long timeoutMillis) {
        final FetchResult[] results = new FetchResult[1];
        results[0] = new FetchResult();
        // Status 1 is what the caller gets back if the timeout passes with no reply.
        results[0].status = 1;
        final Object lock = new Object();
        LogUtils.d(MultiCalibrateHelper.class, "getBleCalibrateData() vin:" + vin);

        if (StringUtils.isEmpty(vin)) {
            results[0].status = 3000;
            return results[0];
        }

        if (!NetTool.isNetOK(InitBusiness.getAppContext())) {
            results[0].status = 4000;
            return results[0];
        }

        FetchRunnable fetchRunnable = new FetchRunnable(vin, results, lock);
        new Thread(fetchRunnable).start();

        // The done flag is read while holding the same lock the listener holds when it sets the
        // flag and notifies.
        synchronized (lock) {
            try {
                // If the listener has already notified, its done flag skips the wait.
                if (!fetchRunnable.done) {
                    lock.wait(timeoutMillis);
                }
            } catch (InterruptedException e) {
                // An interrupt ends the wait early, and the result is returned in whatever state
                // it has reached.
                e.printStackTrace();
            }
        }

        return results[0];
    }

}
