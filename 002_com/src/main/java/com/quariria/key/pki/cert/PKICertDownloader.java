/*
 * Gets the PKI certificates for a VIN from the server and hands each parsed batch to
 * CertInstaller. The base certificates (types 1, 2 and 3) are fetched without a CSR. The SE root
 * and the vehicle and device certificates are each requested with a CSR from DKTAHelper, sent as
 * Base64 without line wraps. checkCerts and downloadConnectionCerts both fetch missing base
 * certificates first and then call themselves again, so the later downloads start only once
 * CertManager reports the base set present. An empty or unparsable server body is reported as
 * error 3003, and an HTTP failure keeps the transport's own error code.
 */
package com.quariria.key.pki.cert;

import android.text.TextUtils;
import android.util.Base64;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.quariria.key.business.InitBusiness;
import com.quariria.key.business.VehicleInfoManager;
import com.quariria.key.cache.AccountCache;
import com.quariria.key.callback.QuaririaCallback;
import com.quariria.key.components.dependence.okhttp.exception.OkHttpException;
import com.quariria.key.components.dependence.okhttp.listener.DisposeDataListener;
import com.quariria.key.components.implementation.http.RequestCenter;
import com.quariria.key.components.implementation.http.bean.CertItemBean;
import com.quariria.key.components.implementation.http.response.SimpleResponse;
import com.quariria.key.components.implementation.http.response.bean.KeyStatusBean;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.exception.QuaririaException;
import com.quariria.key.global.ContextHolder;
import com.quariria.key.sdk.SDKInfo;
import com.quariria.key.security.DKTAHelper;
import com.quariria.key.security.bean.ResponseConfig;
import com.quariria.key.standard.ta.certificate.CertificateInfo;
import com.quariria.key.tools.ByteTools;
import com.quariria.key.tools.NetTool;
import com.quariria.key.tools.SPHelper;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PKICertDownloader {

    private static final String TAG = "PKICertDownloader";

    /**
     * Makes sure the base and SE root certificates both exist for vin before reporting success.
     * When the base set is missing it downloads it and re-enters itself, so one call can run a
     * base download and then an SE root download before the caller's callback fires. A failure in
     * either step goes straight to callback.
     */
    public void checkCerts(final String vin, final QuaririaCallback callback){
        if (CertManager.hasBaseCert(vin) && CertManager.hasSERootCert(vin)) {
            LogUtils.d(TAG, "已有SE-ROOT, ROOT, VEHICLE-OEM Cert");
            callback.onSuccess();
        } else if (!CertManager.hasBaseCert(vin)) {
            LogUtils.d(TAG, "没有ROOT, VEHICLE-OEM Cert，准备下载...");
            downloadRootOEMCert(vin, new QuaririaCallback() {
                @Override
                public void onSuccess() {
                    // Re-checking instead of calling onSuccess lets the SE root branch run next if
                    // that certificate is still absent.
                    checkCerts(vin, callback);
                }

                @Override
                public void onError(QuaririaException exception) {
                    callback.onError(exception);
                }
            });
        } else if (!CertManager.hasSERootCert(vin)){
            CertificateInfo info = new CertificateInfo();
            // Keeps the first eight characters of ByteTools.hexBytes2String applied to the device
            // id's bytes, which use the platform default charset; a shorter result makes substring
            // throw StringIndexOutOfBoundsException.
            final String deviceId = ByteTools.hexBytes2String(DKTAHelper.getInstance().getTaDeviceId().getBytes()).substring(0, 8);
            // Dots are stripped from brand and model, so the only dots in the name are the three
            // separators. Example: brand "A.B", model "C1" and device part "0a1b2c3d" give
            // "M.AB.C1.0a1b2c3d".
            info.commonName = "M"+"."+ SDKInfo.getPhoneBrand().replace(".","")+"."+ SDKInfo.getPhoneModel().replace(".","")+"."+ deviceId;
            LogUtils.e(TAG, "生成SeRoot CertificateInfo=="+info.commonName);
            LogUtils.e(TAG, "没有SERoot证书，准备下载");
            // info carries the common name into the CSR request; the outcome reaches callback
            // directly, with no re-check.
            downloadSERootCert(vin,callback,info);
        }
    }

    /**
     * 下载VEHICLE_OEM、ROOT证书
     */
    private void downloadRootOEMCert(final String vin, final QuaririaCallback callback){
        // Requests certificate types 1, 2 and 3 in one call. The body is parsed as a JSON array of
        // CertItemBean.
        final ArrayList<Integer> baseCertType = new ArrayList<>();
        baseCertType.add(1);
        baseCertType.add(2);
        baseCertType.add(3);
        RequestCenter.downloadRootOEMCertificate(baseCertType, new DisposeDataListener<SimpleResponse>() {
            @Override
            public void onSuccess(SimpleResponse response) {
                final String clearJson = response.getClearJson();
                LogUtils.v(TAG, "VEHICLE-OEM、ROOT 证书初始化下载结果：" + clearJson);
                // A null or empty body is treated like a malformed one: error 3003 and nothing is
                // installed.
                if (TextUtils.isEmpty(clearJson)) {
                    callback.onError(new QuaririaException(3003));
                    return;
                }
                try {
                    Type type = new TypeToken<List<CertItemBean>>() {
                    }.getType();
                    Gson gson = new GsonBuilder().create();
                    List<CertItemBean> certItems = gson.fromJson(clearJson, type);
                    // Gson returns null for a body that is the JSON literal null. That case is
                    // reported as 3003 instead of being passed on.
                    if (null != certItems) {
                        // the ROOT cert (type 1) has to be installed first
                        int rootIndex = 0;
                        // Finds the first item of type 1. If there is none, rootIndex stays 0 and
                        // the order is left as it is.
                        for (int i = 0; i < certItems.size(); i++) {
                            if(certItems.get(i).getCertType() == 1){
                                rootIndex = i;
                                break;
                            }
                        }
                        // Only position 0 and rootIndex trade places, so types [2, 1, 3] become
                        // [1, 2, 3] and [2, 3, 1] become [1, 3, 2]; the other items keep their
                        // order.
                        if(rootIndex < certItems.size() && rootIndex != 0){
                            Collections.swap(certItems,rootIndex,0);
                        }
                        CertInstaller certInstaller = new CertInstaller();
                        // callback is handed to installCert. On this path this method makes no
                        // further calls to callback.
                        certInstaller.installCert(vin, certItems, callback);
                    } else {
                        callback.onError(new QuaririaException(3003));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.onError(new QuaririaException(3003, e.getMessage()));
                }
            }

            @Override
            public void onFailure(OkHttpException httpException) {
                LogUtils.e(TAG, httpException.toString());
                // The HTTP layer's error code is passed on, which keeps transport failures apart
                // from the 3003 parse errors.
                callback.onError(new QuaririaException(httpException.getErrorCode(), httpException.toString()));
            }
        });
    }

    /**
     * 车机端证书、用户证书下载(根据车端CSR和设备CSR)
     */
    public void downloadVehicleAndDeviceCertWithDVCsr(final String vin, byte[] vehicleCSR, final CertificateInfo info, final QuaririaCallback callback) {
        // The local type 6 CSR is generated synchronously before any network call. If that fails,
        // no request is sent and the helper's error code is returned.
        ResponseConfig responseConfig = DKTAHelper.getInstance().generateCSR(vin, 6, info);
        if(!responseConfig.isSuccess()){
            callback.onError(new QuaririaException(responseConfig.getErrorCode()));
            return;
        }
        // Both the vehicle CSR passed in and the local CSR are sent as unwrapped Base64.
        // getResData is cast to byte[] here, before the listener runs.
        RequestCenter.downloadVehicleAndDeviceCertsWithDVCSR(vin, Base64.encodeToString(vehicleCSR,Base64.NO_WRAP),
                Base64.encodeToString((byte[]) responseConfig.getResData(),Base64.NO_WRAP),
                new DisposeDataListener<SimpleResponse>() {
                    @Override
                    public void onSuccess(SimpleResponse response) {
                        String clearJson = response.getClearJson();
                        LogUtils.v(TAG, "签发车端和手机端证书结果：" + clearJson);
                        if (TextUtils.isEmpty(clearJson)) {
                            callback.onError(new QuaririaException(3003));
                            return;
                        }
                        try {
                            Type type = new TypeToken<List<CertItemBean>>() {
                            }.getType();
                            Gson gson = new GsonBuilder().create();
                            List<CertItemBean> certItems = gson.fromJson(clearJson, type);
                            if (null != certItems) {
                                for (int i = 0; i < certItems.size(); i++) {
                                    // Each type 6 item whose isValidNo holds has its key slot
                                    // number saved as a string under vin followed by the current
                                    // user id; vin "V1" and user "42" give the key "V142". If
                                    // several items match, the last one written wins.
                                    if(certItems.get(i).getCertType() == 6 && certItems.get(i).isValidNo()){
                                        LogUtils.d(TAG, "62 operation, update key slot NO:" + certItems.get(i).getKeySlotNO());
                                        SPHelper.getIns(InitBusiness.getAppContext()).setKeySlotNo(vin+ AccountCache.getInstance().init(InitBusiness.getAppContext()).getUserId(), "" + certItems.get(i).getKeySlotNO());
                                    }
                                }
                            }
                            // Installation runs on whatever Gson returned, after the slot numbers
                            // are saved.
                            CertInstaller certInstaller = new CertInstaller();
                            certInstaller.installCert(vin, certItems, callback);
                        } catch (Exception e) {
                            LogUtils.e(TAG, "签发车端和手机端证书错误：" + e.toString());
                            e.printStackTrace();
                            // Unlike the base download, this 3003 drops the exception message,
                            // which is only logged.
                            callback.onError(new QuaririaException(3003));
                        }
                    }

                    @Override
                    public void onFailure(OkHttpException httpException) {
                        LogUtils.e(TAG, "签发车端和手机端证书错误：" + httpException.toString());
                        callback.onError(new QuaririaException(httpException.getErrorCode(), httpException.toString()));
                    }
                });
    }

    /**
     * 车机端证书、用户证书下载(根据设备CSR)
     */
    public void downloadVehicleAndDeviceCertWithDeviceCsr(final String vin, CertificateInfo info, final QuaririaCallback callback) {
        // Uses the same local type 6 CSR as the DV variant, but sends no vehicle CSR.
        ResponseConfig responseConfig = DKTAHelper.getInstance().generateCSR(vin, 6, info);
        if(!responseConfig.isSuccess()){
            callback.onError(new QuaririaException(responseConfig.getErrorCode()));
            return;
        }
        RequestCenter.downloadVehicleAndDeviceCertsWithDeviceCSR(vin, Base64.encodeToString((byte[]) responseConfig.getResData(),Base64.NO_WRAP),
                new DisposeDataListener<SimpleResponse>() {
                    @Override
                    public void onSuccess(SimpleResponse response) {
                        String clearJson = response.getClearJson();
                        LogUtils.v(TAG, "根据DeviceCSR下载车端和手机端证书结果：" + clearJson);
                        if (TextUtils.isEmpty(clearJson)) {
                            callback.onError(new QuaririaException(3003));
                            return;
                        }
                        try {
                            Type type = new TypeToken<List<CertItemBean>>() {
                            }.getType();
                            Gson gson = new GsonBuilder().create();
                            List<CertItemBean> certItems = gson.fromJson(clearJson, type);
                            if (null != certItems) {
                                for (int i = 0; i < certItems.size(); i++) {
                                    if (certItems.get(i).getCertType() == 6 && certItems.get(i).isValidNo()) {
                                        LogUtils.d(TAG, "64 operation: update key slot NO:" + certItems.get(i).getKeySlotNO());
                                        SPHelper.getIns(InitBusiness.getAppContext()).setKeySlotNo(vin+ AccountCache.getInstance().init(InitBusiness.getAppContext()).getUserId(), "" + certItems.get(i).getKeySlotNO());
                                    }
                                }
                            }
                            CertInstaller certInstaller = new CertInstaller();
                            certInstaller.installCert(vin, certItems, callback);
                        } catch (Exception e) {
                            e.printStackTrace();
                            callback.onError(new QuaririaException(3003));
                        }
                    }

                    @Override
                    public void onFailure(OkHttpException httpException) {
                        // Unlike the DV variant, nothing is logged here; the error code still
                        // comes from the HTTP layer.
                        callback.onError(new QuaririaException(httpException.getErrorCode(), httpException.toString()));
                    }
                });
        // Starts right after the certificate request is issued, without waiting for its result.
        // Its outcome is only logged and never reaches callback. The early return on CSR failure
        // skips it.
        VehicleInfoManager.getVehicleInfoByVin(vin, new QuaririaCallback() {
            @Override
            public void onSuccess() {
                LogUtils.i(this, "mac address request success");
            }

            @Override
            public void onError(QuaririaException exception) {
                LogUtils.i(this, "mac address request failure");
            }
        });
    }

    /**
     * 下载SERoot证书方法
     */
    private void downloadSERootCert(final String vin, final QuaririaCallback callback, CertificateInfo info) {
        // The SE root request uses a type 5 CSR built from the info that checkCerts prepared.
        ResponseConfig responseConfig = DKTAHelper.getInstance().generateCSR(vin, 5, info);
        if(!responseConfig.isSuccess()){
            callback.onError(new QuaririaException(responseConfig.getErrorCode()));
            return;
        }
        RequestCenter.downloadSeRootCertWithCSR(Base64.encodeToString((byte[]) responseConfig.getResData(),Base64.NO_WRAP), new DisposeDataListener<SimpleResponse>() {
            @Override
            public void onSuccess(SimpleResponse response) {
                String clearJson = response.getClearJson();
                LogUtils.v(TAG, "SE-ROOT证书初始化下载结果：" + clearJson);
                if (TextUtils.isEmpty(clearJson)) {
                    callback.onError(new QuaririaException(3003));
                    return;
                }
                try {
                    // Unlike the other downloads, this response is a single JSON object. It is
                    // wrapped in a one-item list so installCert gets the same list shape.
                    Type type = new TypeToken<CertItemBean>() {
                    }.getType();
                    Gson gson = new GsonBuilder().create();
                    CertItemBean certItem = gson.fromJson(clearJson, type);
                    List<CertItemBean> certItems = new ArrayList<>();
                    certItems.add(certItem);
                    CertInstaller certInstaller = new CertInstaller();
                    certInstaller.installCert(vin, certItems, callback);
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.onError(new QuaririaException(3003, e.getMessage()));
                }
            }

            @Override
            public void onFailure(OkHttpException httpException) {
                httpException.printStackTrace();
                callback.onError(new QuaririaException(httpException.getErrorCode(), httpException.toString()));
            }
        });
    }

    /**
     * Unlike checkCerts, this path fails at once with 4000 when NetTool reports no usable network,
     * and it never requests the SE root.
     */
    public void downloadConnectionCerts(final String vin, final KeyStatusBean keyStatus, final QuaririaCallback callback) {
        if(!NetTool.isNetOK(ContextHolder.get())){
            LogUtils.e(TAG, "证书不全且没有可用网络，连接失败...");
            callback.onError(new QuaririaException(4000));
            return;
        }
        if (!CertManager.hasBaseCert(vin)) {
            LogUtils.e(TAG, "缺少ROOT、VEHICLE_OEM证书，开始下载...");
            downloadRootOEMCert(vin, new QuaririaCallback() {
                @Override
                public void onSuccess() {
                    LogUtils.d(TAG, "ROOT、VEHICLE_OEM证书，下载成功...");
                    // The retry repeats the network check and, once the base certificates exist,
                    // moves on to the device branch.
                    downloadConnectionCerts(vin, keyStatus, callback);
                }

                @Override
                public void onError(QuaririaException exception) {
                    callback.onError(exception);
                }
            });
        } else {
            // GetCertificateInfo supplies the CertificateInfo from keyStatus through its callback.
            // Only then are the device CSR generated and the download started.
            new GetCertificateInfo().getQuaririaCertificateInfo(vin,keyStatus, new GetCertificateInfo.Callback() {
                @Override
                public void onSuccess(CertificateInfo info) {
                    LogUtils.d(TAG, "ROOT、VEHICLE_OEM证书存在，开始下载用户证书...");
                    // The wrapping callback passes both outcomes through unchanged.
                    downloadVehicleAndDeviceCertWithDeviceCsr(vin, info, new QuaririaCallback() {
                        @Override
                        public void onSuccess() {
                            callback.onSuccess();
                        }

                        @Override
                        public void onError(QuaririaException exception) {
                            callback.onError(exception);
                        }
                    });
                }
                @Override
                public void onFailed(QuaririaException e) {
                    callback.onError(e);
                }
            });
        }
    }
}
