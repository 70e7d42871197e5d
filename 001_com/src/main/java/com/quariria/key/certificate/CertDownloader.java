/*
 * Brings a vehicle's certificate set up to date by checking what is stored, requesting what is
 * missing and letting listener classes install the replies. Both entry methods fetch ROOT/OEM
 * types 1-3 first and call themselves again on success, so each pass re-checks storage before the
 * next step. ensureCerts then requests SE-ROOT (type 5) from a locally generated CSR.
 * ensureCertsWithStatus instead builds a CertificateInfo through CertificateInfoGenerator and
 * requests the vehicle and phone certificates from a type 6 CSR.
 */
package com.quariria.key.certificate;

import android.content.Context;
import android.util.Base64;

import com.quariria.key.business.InitBusiness;
import com.quariria.key.business.VehicleInfoManager;
import com.quariria.key.callback.QuaririaCallback;
import com.quariria.key.components.implementation.http.RequestCenter;
import com.quariria.key.components.implementation.http.response.bean.KeyStatusBean;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.exception.QuaririaException;
import com.quariria.key.standard.ta.certificate.CertificateInfo;
import com.quariria.key.security.DKTAHelper;
import com.quariria.key.security.bean.ResponseConfig;
import com.quariria.key.sdk.SDKInfo;
import com.quariria.key.tools.ByteTools;
import com.quariria.key.tools.NetTool;

import java.util.ArrayList;

/**
 * Drives the certificate download chain for one vehicle: ROOT/OEM certificates first, then SE-ROOT
 * or the vehicle and device certificates, each step reporting through an QuaririaCallback.
 */
public final class CertDownloader {

    /**
     * Get all certs
     *
     * @param vehicleId string
     * @param callback  QuaririaCallback
     */
    public final void ensureCerts(final String vehicleId, final QuaririaCallback callback) {
        // 判断万能根证书、OEM证书是否存在
        if (CertChecker.hasRootAndOemCerts(vehicleId) && CertChecker.hasSeRootCert(vehicleId)) {
            // All checks pass, so nothing is downloaded and the callback succeeds synchronously.
            LogUtils.d("PKICertDownloader", "已有SE-ROOT, ROOT, VEHICLE-OEM Cert");
            callback.onSuccess();
            return;
        } else if (!CertChecker.hasRootAndOemCerts(vehicleId)) {
            LogUtils.d("PKICertDownloader", "没有ROOT, VEHICLE-OEM Cert，准备下载...");
            // After the ROOT/OEM certificates are installed, ensureCerts runs again from the top
            // so the checks see the new state and the SE-ROOT branch can follow; a failure goes
            // straight to the caller.
            downloadRootOemCerts(vehicleId, new QuaririaCallback() {
                @Override
                public void onSuccess() {
                    // 重新获取必要证书
                    ensureCerts(vehicleId, callback);
                }

                @Override
                public void onError(QuaririaException e) {
                    callback.onError(e);
                }
            });
        } else if (!CertChecker.hasSeRootCert(vehicleId)) {
            // Reached only when ROOT/OEM are present but SE-ROOT is not. The CSR common name is
            // built as M.<brand>.<model>.<id>, with dots stripped from brand and model so they
            // cannot add separators.
            CertificateInfo certificateInfo = new CertificateInfo();
            StringBuilder keyId = new StringBuilder("M.");
            DKTAHelper provider = DKTAHelper.getInstance();
            byte[] bytes = provider.getTaDeviceId().getBytes();
            String hexString = ByteTools.hexBytes2String(bytes);
            // Only the first 8 characters of the hex form of the device id are kept, and a shorter
            // hex string makes substring throw. For example, brand Acme and model X.1 give
            // M.Acme.X1. followed by those 8 characters.
            String keyIdStr = hexString.substring(0, 8);
            keyId.append(SDKInfo.getPhoneBrand().replace(".", "")).append(".")
                    .append(SDKInfo.getPhoneModel().replace(".", "")).append(".").append(keyIdStr);

            certificateInfo.commonName = keyId.toString();
            LogUtils.e("PKICertDownloader", "生成SeRoot CertificateInfo==" + certificateInfo.commonName);
            LogUtils.e("PKICertDownloader", "没有SERoot证书，准备下载");
            // The SE-ROOT listener reports straight to the caller, so this branch does not re-run
            // the checks after installing.
            downloadSeRootCertificate(vehicleId, certificateInfo, callback);
        }
    }

    public final void ensureCertsWithStatus(final String vehicleId, final KeyStatusBean
            keyStatus, final QuaririaCallback callback) {
        // When no application context is set yet, getInstance is called and the context is read
        // again before the network check uses it.
        Context context = InitBusiness.getAppContext();
        if (context == null) {
            InitBusiness.getInstance();
            context = InitBusiness.getAppContext();
        }

        // Without a network the flow stops with error 4000 before any certificate check or
        // download.
        if (!NetTool.isNetOK(context)) {
            LogUtils.e("PKICertDownloader", "证书不全且没有可用网络，连接失败...");
            callback.onError(new QuaririaException(4000));
            return;
        }

        if (!CertChecker.hasRootAndOemCerts(vehicleId)) {
            LogUtils.e("PKICertDownloader", "缺少ROOT、VEHICLE_OEM证书，开始下载...");
            downloadRootOemCerts(vehicleId,
                    new QuaririaCallback() {
                        @Override
                        public void onSuccess() {
                            LogUtils.d("PKICertDownloader", "ROOT、VEHICLE_OEM证书，下载成功...");
                            // Retrying the whole method re-checks both the network and storage.
                            // Only once ROOT/OEM are stored does it move on to the generator.
                            ensureCertsWithStatus(vehicleId, keyStatus, callback);
                        }

                        @Override
                        public void onError(QuaririaException e) {
                            callback.onError(e);
                        }
                    });
            return;
        }

        // 生成车辆证书信息(CertificateInfo)
        CertificateInfoGenerator generator = new CertificateInfoGenerator();
        // The generator builds the CertificateInfo from the key status and passes it to
        // SeRootCheckListener, which starts the vehicle and phone certificate request.
        generator.getQuaririaCertificateInfo(vehicleId, keyStatus,
                new SeRootCheckListener(this, vehicleId, callback));
    }

    /**
     * 下载万能根证书、车企根证书
     *
     * @param vehicleId String
     */
    private void downloadRootOemCerts(String vehicleId, final QuaririaCallback callback) {
        // 证书类型 1、2、3
        ArrayList<Integer> types = new ArrayList<>();
        types.add(1);
        types.add(2);
        types.add(3);
        // All three types go in one request, and RootOemCertListener installs the reply with type
        // 1 first.
        RequestCenter.downloadRootOEMCertificate(types, new RootOemCertListener(callback,
                vehicleId));
    }

    /**
     * 生成SE-ROOT CSR并下载SE-ROOT证书
     *
     * @param vehicleId String
     * @param cert      CertificateInfo
     */
    private void downloadSeRootCertificate(String vehicleId, CertificateInfo cert, final QuaririaCallback callback) {
        final DKTAHelper keyIdProvider = DKTAHelper.getInstance();
        // 生成 SE-ROOT CSR（证书类型 5）
        ResponseConfig rootCsr = keyIdProvider.generateCSR(vehicleId, 5, cert);
        // A failed CSR generation is reported with the helper's own error code, and no request is
        // sent.
        if (!rootCsr.isSuccess()) {
            callback.onError(new QuaririaException(rootCsr.getErrorCode()));
            return;
        }
        // The CSR bytes are sent as single-line Base64, because NO_WRAP inserts no line breaks.
        String RootCSR = Base64.encodeToString((byte[]) rootCsr.getResData(), Base64.NO_WRAP);
        // 下载SE-ROOT证书
        RequestCenter.downloadSeRootCertWithCSR(RootCSR, new RootSeCertListener(callback,
                vehicleId));
    }

    /**
     * 下载车辆、手机端证书
     *
     * @param vehicleId  String
     * @param vehicleCSR byte[]
     */
    public final void downloadVehicleAndDeviceCertsWithDvcsCsr(final String vehicleId, final
    byte[] vehicleCSR, CertificateInfo cert, final QuaririaCallback callback) {
        // Sends the CSR supplied by the caller together with a freshly generated type 6 CSR, both
        // as single-line Base64, in one request handled by VehicleDeviceCertListener.
        final DKTAHelper keyIdProvider = DKTAHelper.getInstance();
        // 此处需要生成VEHICLE_CSR TYPE 6
        ResponseConfig vehicleCertCsr = keyIdProvider.generateCSR(vehicleId, 6, cert);
        if (!vehicleCertCsr.isSuccess()) {
            callback.onError(new QuaririaException(vehicleCertCsr.getErrorCode()));
            return;
        }

        String csr64B = Base64.encodeToString(vehicleCSR, Base64.NO_WRAP);
        String vehicleCertCsr64 = Base64.encodeToString((byte[]) vehicleCertCsr.getResData(), Base64.NO_WRAP);
        RequestCenter.downloadVehicleAndDeviceCertsWithDVCSR(vehicleId, csr64B, vehicleCertCsr64
                , new VehicleDeviceCertListener(callback, vehicleId));
    }

    /**
     * 通过deviceCSRCert下载车辆端和手机端证书
     *
     * @param vehicleId String
     * @param cert      CertificateInfo
     */
    public final void downloadDeviceCsrCerts(String vehicleId, CertificateInfo cert, final
    QuaririaCallback callback) {
        // Generates only the type 6 CSR; any ROOT/OEM checks are left to the caller.
        // DeviceCsrCertListener handles the reply.
        final DKTAHelper keyIdProvider = DKTAHelper.getInstance();
        // 证书类型 6
        ResponseConfig vehicleCsr = keyIdProvider.generateCSR(vehicleId, 6, cert);
        if (!vehicleCsr.isSuccess()) {
            callback.onError(new QuaririaException(vehicleCsr.getErrorCode()));
            return;
        }

        String vehicleCertCsrE64 = Base64.encodeToString((byte[]) vehicleCsr.getResData(), Base64.NO_WRAP);
        // The vehicle info lookup below starts right after this request without waiting for it.
        // MacAddressCallback only logs its outcome, so that outcome never reaches the caller's
        // callback.
        RequestCenter.downloadVehicleAndDeviceCertsWithDeviceCSR(vehicleId, vehicleCertCsrE64,
                new DeviceCsrCertListener(callback, vehicleId));

        // 请求车辆Mac地址
        VehicleInfoManager.getVehicleInfoByVin(vehicleId, new MacAddressCallback());
    }
}
