/*
 * Continues a shared-key download once the certificate check for its VIN finishes. On success it
 * builds a certificate from the bean's VIN and kpre and copies the session key into the TaInfo
 * passed in. It then stores an offline usage count for the VIN and starts the device certificate
 * download, which reports to the listener's callback.
 */
package com.quariria.key.business;

import com.quariria.key.callback.QuaririaCallback;
import com.quariria.key.cert.installer.CertificateFetcher;
import com.quariria.key.cert.installer.PkiCertDownloader;
import com.quariria.key.business.vehicle.OfflineUsageCounter;
import com.quariria.key.components.implementation.http.bean.SharedKeyKpreResponseBean;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.config.SDKConfigManager;
import com.quariria.key.exception.QuaririaException;
import com.quariria.key.model.cert.TaInfo;

final class CertCheckCallback implements QuaririaCallback {

    final SharedKeyKpreResponseBean bean;

    final TaInfo taInfo;

    final SharedKeyDownloadListener listener;

    CertCheckCallback(SharedKeyDownloadListener listener, SharedKeyKpreResponseBean bean, TaInfo taInfo) {
        this.listener = listener;
        this.bean = bean;
        this.taInfo = taInfo;
    }

    @Override
    public final void onSuccess() {
        LogUtils.d(this, "check certs success! genCertificateInfoByKpre:" + bean.vin);

        new CertificateFetcher().buildFriendCertificate(bean.vin, bean.kpre, new CertificateFetcher.CertificateCallback() {

            @Override
            public void onCertificateReady(TaInfo certInfo) {
                // taInfo is the same object passed to downloadDeviceCerts below, so the session
                // key must be set first.
                taInfo.sessionKey = certInfo.sessionKey;
                // Stores the configured offline usage time as the VIN's count on each successful
                // build.
                OfflineUsageCounter.create(bean.vin).setCount(SDKConfigManager.getOfflineUsageTime()).save();
                new PkiCertDownloader().downloadDeviceCerts(bean.vin, taInfo, listener.callback);
            }

            @Override
            public void onCertificateFailed(QuaririaException exception) {
                listener.callback.onError(exception);
            }
        });
    }

    @Override
    public final void onError(QuaririaException exception) {
        LogUtils.e(this, "download shared key failed:" + exception.toString());
        // The received error is only logged; the caller always gets code 3003.
        listener.callback.onError(new QuaririaException(3003));
    }
}
