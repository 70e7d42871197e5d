/*
 * Continues a shared-key download after the local certificates for the downloaded VIN have been
 * checked. On success it queries the certificate for the bean's vin and kpre, copies its value
 * into the CertInfo given at construction, records an offline-usage time for the VIN and persists
 * the certificate. A failed certificate check is reported as 3003. Every outcome reaches the
 * caller through the callback held by the owning KpreDownloadListener.
 */
package com.quariria.key.business;

import com.quariria.key.callback.QuaririaCallback;
import com.quariria.key.components.implementation.http.bean.SharedKeyKpreResponseBean;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.config.SDKConfigManager;
import com.quariria.key.business.offline.OfflineUsageCache;
import com.quariria.key.exception.QuaririaException;
import com.quariria.key.query.cert.CertCheckHelper;
import com.quariria.key.query.cert.CertQuery;
import com.quariria.key.security.cert.bean.CertInfo;

final class CertCheckCallback implements QuaririaCallback {
    final KpreDownloadListener outer;
    final CertInfo certInfo;
    final SharedKeyKpreResponseBean bean;

    CertCheckCallback(KpreDownloadListener outer, SharedKeyKpreResponseBean bean, CertInfo certInfo) {
        this.outer = outer;
        this.bean = bean;
        this.certInfo = certInfo;
    }

    @Override
    public final void onSuccess() {
        LogUtils.d(CertCheckCallback.this, "check certs success! genCertificateInfoByKpre:" + bean.vin);

        new CertQuery();
        CertQuery.queryCertByKpre(bean.vin, bean.kpre, new CertQuery.CertQueryCallback() {
            @Override
            public void onSuccess(CertInfo c) {
                // Only certValue is taken from the queried certificate. The target object is the
                // one KpreDownloadListener chose, so a caller-supplied CertInfo receives the value
                // itself.
                certInfo.certValue = c.certValue;
                // The offline-usage record is saved before saveCertInfo runs, so it stays stored
                // even if that save later reports an error.
                OfflineUsageCache.forVin(bean.vin).withOfflineUsageTime(SDKConfigManager.getOfflineUsageTime()).save();
                new CertCheckHelper().saveCertInfo(bean.vin, certInfo, outer.callback);
            }

            @Override
            public void onError(QuaririaException e) {
                outer.callback.onError(e);
            }
        });
    }

    @Override
    public final void onError(QuaririaException error) {
        LogUtils.e(CertCheckCallback.this, "download shared key failed:"
                + error.toString());
        // The original error is logged only. The caller always sees 3003 in its place.
        outer.callback.onError(new QuaririaException(3003));
    }
}
