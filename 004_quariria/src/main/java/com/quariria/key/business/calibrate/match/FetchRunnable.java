/*
 * Starts the calibration data request on the thread created by fetchCalibrateData. It reads the
 * cached BLE algorithm version, builds the request from the vin and that version, and passes
 * RequestCenter a listener bound to itself. The runnable holds the result array, the lock and the
 * done flag that the listener and the waiting caller share.
 */
package com.quariria.key.business.calibrate.match;

import com.quariria.key.cache.BleCalibrateCache;
import com.quariria.key.components.implementation.http.RequestCenter;
import com.quariria.key.components.implementation.http.request.BleMatchRequest;
import com.quariria.key.components.implementation.log.LogUtils;

/**
 * 拉取数据线程
 */
final class FetchRunnable implements Runnable {
    private String vin;
    final CalibrateDataFetcher.FetchResult[] results;
    final Object lock;
    /**
     * Read by fetchCalibrateData and written by FetchResponseListener, both while holding lock.
     */
    boolean done;

    FetchRunnable(String vin, CalibrateDataFetcher.FetchResult[] results, Object lock) {
        this.vin = vin;
        this.results = results;
        this.lock = lock;
    }

    @Override
    public final void run() {
        // The version comes from BleCalibrateCache, so the server request carries the locally
        // cached algorithm version.
        String bleVersion = BleCalibrateCache.getInstance().getBleVersion();
        LogUtils.i(this, "蓝牙定位算法版本：" + bleVersion);
        // 拉取数据
        BleMatchRequest request = new BleMatchRequest(vin, bleVersion);
        RequestCenter.getBleCalibrateData(request, new FetchResponseListener(this));
    }
}
