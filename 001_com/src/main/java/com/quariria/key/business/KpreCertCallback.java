/*
 * Continues a shared-key download once a certificate check has reported back. On success it
 * derives certificate information from the bean's VIN and kpre and copies the resulting common
 * name into the CertificateInfo it was given. It then stores the configured offline usage time for
 * that VIN and downloads the device CSR certificates. The owning SharedKeyDownloadListener's
 * callback receives the final outcome, and failures at each stage end at that same callback.
 */
package com.quariria.key.business;

import com.quariria.key.cache.OfflineUsageCache;
import com.quariria.key.callback.QuaririaCallback;
import com.quariria.key.components.implementation.http.bean.SharedKeyKpreResponseBean;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.config.SDKConfigManager;
import com.quariria.key.exception.QuaririaException;
import com.quariria.key.standard.ta.certificate.CertificateInfo;
import com.quariria.key.certificate.CertDownloader;
import com.quariria.key.certificate.CertificateInfoGenerator;

final class KpreCertCallback implements QuaririaCallback {

    final SharedKeyDownloadListener owner;
    final SharedKeyKpreResponseBean bean;
    /**
     * This object is the one passed to downloadDeviceCsrCerts, so its commonName has to be filled
     * in from the generated certificate before that call.
     */
    final CertificateInfo certInfo;
    KpreCertCallback(final SharedKeyDownloadListener owner,  SharedKeyKpreResponseBean bean,
                     CertificateInfo certificateInfo) {
        this.owner = owner;
        this.bean = bean;
        this.certInfo = certificateInfo;
    }
    @Override
    public final void onSuccess() {
        LogUtils.d(this,
                "check certs success! genCertificateInfoByKpre:" + this.bean.vin);

        // 通过kpre生成分享钥匙的证书信息
        CertificateInfoGenerator certificateInfoGenerator = new CertificateInfoGenerator();
        certificateInfoGenerator.genFriendCertificateInfo(this.bean.vin, this.bean.kpre,
                new CertificateInfoGenerator.CertFlowCallback() {
                    @Override
                    public final void onSuccess(CertificateInfo certificateInfo) {
                        KpreCertCallback.this.certInfo.commonName = certificateInfo.commonName;

                        // 设置该车辆的离线使用时间
                        OfflineUsageCache.get(bean.vin).setUsableTime(SDKConfigManager.getOfflineUsageTime()).onSave();

                        // 下载csr证书和密钥证书 再回调
                        CertDownloader certDownloader = new CertDownloader();
                        certDownloader.downloadDeviceCsrCerts(KpreCertCallback.this.bean.vin, certInfo,
                                KpreCertCallback.this.owner.callback);
                    }

                    @Override
                    public final void onFailure(QuaririaException ex) {
                        KpreCertCallback.this.owner.callback.onError(ex);
                    }
                });
    }

    @Override
    public final void onError(QuaririaException ex) {

        LogUtils.e(this, "download shared key failed:" + ex.toString());
        // The check's own error is only logged; in this path the caller always receives a new
        // QuaririaException with code 3003 instead.
        KpreCertCallback.this.owner.callback.onError(
                new QuaririaException(3003));
    }

}
