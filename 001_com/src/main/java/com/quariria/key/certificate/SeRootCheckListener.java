/*
 * Receives the CertificateInfo built by CertificateInfoGenerator and starts the type 6 device-CSR
 * download with it; a generator failure goes to the caller unchanged.
 */
package com.quariria.key.certificate;

import com.quariria.key.callback.QuaririaCallback;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.exception.QuaririaException;
import com.quariria.key.standard.ta.certificate.CertificateInfo;

final class SeRootCheckListener implements CertificateInfoGenerator.CertFlowCallback {
    private String vehicleId;
    private CertDownloader downloader;
    /**
     * Package-visible so UserCertCallback can report the download result to this same caller
     * callback.
     */
    final QuaririaCallback callback;

    SeRootCheckListener(CertDownloader downloader, String vehicleId, QuaririaCallback callback) {
        this.downloader = downloader;
        this.vehicleId = vehicleId;
        this.callback = callback;
    }

    @Override
    public void onSuccess(CertificateInfo cert) {
        LogUtils.d("PKICertDownloader", "ROOT、VEHICLE_OEM证书存在，开始下载用户证书...");
        // 下载车辆端、手机端证书
        downloader.downloadDeviceCsrCerts(vehicleId, cert, new UserCertCallback(this));
    }

    @Override
    public void onFailure(QuaririaException e) {
        callback.onError(e);
    }
}
