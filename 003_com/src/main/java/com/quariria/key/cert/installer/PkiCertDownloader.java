/*
 * Downloads and installs certificates for a vehicle key in two stages, using PkiCertChecker to
 * decide what is missing. ensureCerts makes sure type 1, type 2 or 3, and type 5 exist: it fetches
 * the 1/2/3 set and calls itself again, then sends a type-5 CSR. fetchUserCerts checks the
 * network, repeats the 1/2/3 step when needed, then gets a TaInfo from CertificateFetcher and
 * sends a type-6 CSR through downloadDeviceCerts. Each reply's clear JSON is parsed by Gson into
 * CertItemBean objects and handed, with the caller's callback, to
 * CertInstaller.installCertificates, which thus reports the final result.
 */
package com.quariria.key.cert.installer;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.quariria.key.business.InitBusiness;
import com.quariria.key.business.VehicleMacLoader;
import com.quariria.key.cache.AccountCache;
import com.quariria.key.cache.AppStateCache;
import com.quariria.key.callback.QuaririaCallback;
import com.quariria.key.components.dependence.okhttp.exception.OkHttpException;
import com.quariria.key.components.dependence.okhttp.listener.DisposeDataListener;
import com.quariria.key.components.implementation.http.RequestCenter;
import com.quariria.key.components.implementation.http.bean.CertItemBean;
import com.quariria.key.components.implementation.http.response.SimpleResponse;
import com.quariria.key.components.implementation.http.response.bean.KeyStatusBean;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.crypto.DKTAHelper;
import com.quariria.key.crypto.result.Result;
import com.quariria.key.exception.QuaririaException;
import com.quariria.key.model.cert.TaInfo;
import com.quariria.key.sdk.SDKInfo;
import com.quariria.key.tools.ByteTools;
import com.quariria.key.tools.NetTool;
import com.quariria.key.tools.SPHelper;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 证书下载器
 * 分两阶段，第一阶段，安装ROOT，SeROOT证书；第二阶段，安装授权过程中，用户、设备、车端证书
 *
 * 只负责触发下载和安装流程
 */
public final class PkiCertDownloader {

    // ==================== 对外接口 ====================

    /**
     * 证书安装时机一：确保 ROOT、OEM、SEROOT 证书存在
     */
    public final void ensureCerts(final String vehicleId, final QuaririaCallback callback) {
        // Fast path: when type 1, one of types 2 or 3, and type 5 are all present, nothing is
        // downloaded. Each checker call queries DKTAHelper afresh, so the checks below repeat
        // those queries.
        if (PkiCertChecker.hasRootAndOemCerts(vehicleId) && PkiCertChecker.hasSeRootCert(vehicleId)) {
            LogUtils.d("PKICertDownloader", "已有SE-ROOT, ROOT, VEHICLE-OEM Cert");
            callback.onSuccess();
            return;
        }

        // The 1/2/3 set is handled before type 5. After it installs, the recursive call re-runs
        // every check, so the type-5 step is reached only once the checker sees the root and an
        // OEM certificate.
        if (!PkiCertChecker.hasRootAndOemCerts(vehicleId)) {
            // 没有 ROOT、OEM 证书
            LogUtils.d("PKICertDownloader", "没有ROOT, VEHICLE-OEM Cert，准备下载...");
            downloadRootOemCerts(vehicleId, new QuaririaCallback() {
                @Override
                public void onSuccess() {
                    // 再次检查
                    ensureCerts(vehicleId, callback);
                }

                @Override
                public void onError(QuaririaException e) {
                    // A failed 1/2/3 download ends the flow here; the type-5 step is not
                    // attempted.
                    callback.onError(e);
                }
            });

        } else {
            // 有ROOT和OEM Cert，但缺少 SERoot 证书
            if (!PkiCertChecker.hasSeRootCert(vehicleId)) {
                // The session key put into the CSR has the form M.<brand>.<model>.<8 chars>, with
                // dots removed from brand and model so the four dot-separated parts stay apart;
                // for example brand "Ab.C" and model "X1" give "M.AbC.X1." followed by the 8
                // characters.
                TaInfo taInfo = new TaInfo();
                StringBuilder sb = new StringBuilder();
                String macAddressStr = ByteTools.hexBytes2String(DKTAHelper.getInstance().getDeviceSerial().getBytes());
                // substring(0, 8) throws if the converted serial is shorter than 8 characters, so
                // the device serial must be long enough; only its first 8 characters are kept.
                macAddressStr = macAddressStr.substring(0, 8);
                taInfo.sessionKey = sb.append("M.").append(SDKInfo.getPhoneBrand().replace(".", ""))
                        .append(".").append(SDKInfo.getPhoneModel().replace(".", ""))
                        .append(".").append(macAddressStr).toString();
                LogUtils.e("PKICertDownloader", "生成SeRoot CertificateInfo==" + taInfo.sessionKey);
                LogUtils.e("PKICertDownloader", "没有SERoot证书，准备下载");
                // The CSR uses type 5, the same type the SE-root check queries; if generation
                // fails, the helper's own result code becomes the error code.
                Result result = DKTAHelper.getInstance().generateCSR(vehicleId, 5, taInfo);
                if (result.isSuccess()) {
                    // The CSR bytes are sent as single-line Base64, since NO_WRAP adds no line
                    // breaks.
                    RequestCenter.downloadSeRootCertWithCSR(Base64.encodeToString(
                        (byte[]) result.getData(), Base64.NO_WRAP), new DisposeDataListener() {
                        public final void onSuccess(Object o) {
                            SimpleResponse response = (SimpleResponse) o;
                            String clearJSON = response.getClearJson();
                            LogUtils.v("PKICertDownloader", "SE-ROOT证书初始化下载结果：" + clearJSON);
                            // An empty or null clear body is reported as error 3003 without
                            // calling the installer.
                            if (TextUtils.isEmpty(clearJSON)) {
                                callback.onError(new QuaririaException((int) 3003));
                                return;
                            }
                            try {
                                Gson gson = new GsonBuilder().create();
                                // This reply holds a single certificate object rather than an
                                // array, so it is parsed as one CertItemBean and wrapped in a
                                // one-element list for the installer.
                                Type type = new TypeToken<CertItemBean>() {
                                }.getType();
                                CertItemBean certItemBean = gson.fromJson(clearJSON, type);
                                List<CertItemBean> list = new ArrayList<>();
                                list.add(certItemBean);
                                // The caller's callback goes to the installer, which therefore
                                // reports the final outcome of ensureCerts on this path.
                                CertInstaller.installCertificates(vehicleId, list, callback);
                            } catch (Exception e) {
                                e.printStackTrace();
                                // Parse or install exceptions become error 3003 carrying the
                                // exception message.
                                callback.onError(new QuaririaException((int) 3003, e.getMessage()));
                                return;
                            }
                        }

                        @Override
                        public final void onFailure(OkHttpException exception) {
                            exception.printStackTrace();
                            // Network failures keep the HTTP layer's error code and text.
                            callback.onError(new QuaririaException((int) exception.getErrorCode(), exception.toString()));
                        }
                    });
                } else {
                    callback.onError(new QuaririaException((int) result.getCode()));
                }
            }
        }
    }

    /**
     * 证书安装时机二：确保用户、车端、手机端证书存在
     */
    public final void fetchUserCerts(final String vehicleId,
                                      final KeyStatusBean keyStatus,
                                      final QuaririaCallback callback) {
        // 步骤1：网络检查
        Context ctx = InitBusiness.getContext();
        // Falls back to the cached application context when InitBusiness has none, since NetTool
        // needs a context to test connectivity.
        if (ctx == null) {
            ctx = AppStateCache.getInstance().getAppContext();
        }
        // Without a network nothing is checked or downloaded; error 4000 is returned before any
        // certificate query.
        if (!NetTool.isNetOK(ctx)) {
            LogUtils.e("PKICertDownloader", "证书不全且没有可用网络，连接失败...");
            callback.onError(new QuaririaException(4000));
            return;
        }


        // Only the type 1/2/3 set is checked here, not type 5. After a successful download the
        // method calls itself, which also re-checks the network.
        if (!PkiCertChecker.hasRootAndOemCerts(vehicleId)) {
            LogUtils.e("PKICertDownloader", "缺少ROOT、VEHICLE_OEM证书，开始下载...");
            downloadRootOemCerts(vehicleId, new QuaririaCallback() {
                @Override
                public void onSuccess() {
                    LogUtils.d("PKICertDownloader", "ROOT、VEHICLE_OEM证书，下载成功...");
                    // 再次检查
                    fetchUserCerts(vehicleId,keyStatus, callback);
                }

                @Override
                public void onError(QuaririaException e) {
                    callback.onError(e);
                }
            });

        } else {
            // A new CertificateFetcher builds the TaInfo for this key status; the type-6 download
            // starts only once it is ready, and a fetch failure goes straight to the caller.
            new CertificateFetcher().fetchCertificateInfo(vehicleId, keyStatus, new CertificateFetcher.CertificateCallback() {
                @Override
                public void onCertificateReady(TaInfo taInfo) {
                    LogUtils.d("PKICertDownloader", "ROOT、VEHICLE_OEM证书存在，开始下载用户证书...");
                    // Success and error from the device download are forwarded unchanged to the
                    // caller.
                    downloadDeviceCerts(vehicleId, taInfo, new QuaririaCallback() {
                        @Override
                        public void onSuccess() {
                            callback.onSuccess();
                            return;
                        }

                        @Override
                        public void onError(QuaririaException e) {
                            callback.onError(e);
                        }
                    });
                }

                @Override
                public void onCertificateFailed(QuaririaException e) {
                    callback.onError(e);
                }
            });
        }

    }

    // ==================== 内部流程方法 ====================

    private void downloadRootOemCerts(final String vehicleId,
                                      final QuaririaCallback callback) {
        // Types 1, 2 and 3 are requested together in one call, matching the three types
        // PkiCertChecker.hasRootAndOemCerts inspects.
        final List<Integer> types = new ArrayList<>();
        types.add(1);
        types.add(2);
        types.add(3);

        RequestCenter.downloadRootOEMCertificate(types, new DisposeDataListener() {
            @Override
            public final void onFailure(OkHttpException exception) {
                LogUtils.e("PKICertDownloader", exception.toString());
                callback.onError(new QuaririaException((int) exception.getErrorCode(), exception.toString()));
            }

            @Override
            public final void onSuccess(Object o) {
                SimpleResponse response = (SimpleResponse) o;
                String result = response.getClearJson();
                LogUtils.v("PKICertDownloader","VEHICLE-OEM、ROOT 证书初始化下载结果：" + result);
                // An empty reply is error 3003 and nothing is installed.
                if (TextUtils.isEmpty(result)) {
                    callback.onError(new QuaririaException((int) 3003));
                    return;
                }
                try {
                    Gson gson = new GsonBuilder().create();
                    Type type = new TypeToken<List<CertItemBean>>() {
                    }.getType();
                    // The reply is a JSON array; a null parse result, such as for the body "null",
                    // is also reported as 3003.
                    List<CertItemBean> lists = gson.fromJson(result, type);
                    if (lists == null) {
                        callback.onError(new QuaririaException((int) 3003));
                        return;
                    }
                    // Finds the first type-1 certificate and swaps it to index 0, so the root
                    // comes first in the list given to the installer. Example: types [2, 1, 3]
                    // give idx 1 and become [1, 2, 3]. With no type 1, or an empty list, idx stays
                    // 0 and the order is unchanged.
                    int idx = 0;
                    for (int i = 0; i < lists.size(); ++i) {
                        if (lists.get(i).getCertType() == 1) {
                            idx = i;
                            break;
                        }
                    }

                    // A found idx is always inside the list; the idx != 0 test skips the swap when
                    // the root is already first.
                    if (idx < lists.size() && idx != 0) {
                        Collections.swap(lists, idx, 0);
                    }

                    // The installer receives the caller's callback, so ensureCerts or
                    // fetchUserCerts re-run their checks only after it reports success.
                    CertInstaller.installCertificates(vehicleId, lists, callback);
                } catch (Exception e) {
                    e.printStackTrace();
                    // Parse or install exceptions become 3003 with the exception message.
                    callback.onError(new QuaririaException( (int) 3003, e.getMessage()));
                    return;
                }
            }
        });
    }

    /**
     * 下载用户、设备、车端证书
     *
     * @param vehicleId     车辆ID
     * @param vehicleCsr    车端签名申请（用户和设备csr在本地生成）
     * @param taInfo        用户和设备证书申请信息
     * @param callback      回调
     */
    public final void downloadVehicleCerts(final String vehicleId,
                                                  byte[] vehicleCsr, TaInfo taInfo,
                                                  final QuaririaCallback callback) {
        // Only the device-side CSR is generated locally, with type 6 and the data in taInfo; the
        // vehicle CSR comes from the caller as raw bytes.
        Result result = DKTAHelper.getInstance().generateCSR(vehicleId, 6, taInfo);

        if (result.isSuccess()) {
            // Both CSRs are sent as Base64 without line breaks, vehicle CSR first, then the local
            // type-6 CSR.
            RequestCenter.downloadVehicleAndDeviceCertsWithDVCSR(vehicleId, Base64.encodeToString(vehicleCsr,
                Base64.NO_WRAP), Base64.encodeToString((byte[]) result.getData(), Base64.NO_WRAP),
                new DisposeDataListener() {
                    @Override
                    public final void onFailure(OkHttpException exception) {
                        LogUtils.e("PKICertDownloader", "签发车端和手机端证书错误：" + exception.toString());
                        callback.onError(new QuaririaException((int) exception.getErrorCode(), exception.toString()));
                    }

                    public final void onSuccess(Object o) {
                        SimpleResponse response = (SimpleResponse) o;
                        String result = response.getClearJson();
                        LogUtils.v("PKICertDownloader","签发车端和手机端证书结果：" + result);
                        if (TextUtils.isEmpty(result)) {
                            callback.onError(new QuaririaException((int) 3003));
                            return;
                        }
                        try {
                            Gson gson = new GsonBuilder().create();
                            Type type = new TypeToken<List<CertItemBean>>() {
                            }.getType();
                            List<CertItemBean> lists = gson.fromJson(result, type);
                            // For each type-6 certificate whose slot number is valid, the slot is
                            // stored under vehicleId followed by userId2; for example vehicle "V1"
                            // and user "u7" store under "V1u7". If several certificates match, the
                            // last one written remains.
                            if (lists != null) {
                                for (CertItemBean certItemBean : lists) {
                                    if (certItemBean.getCertType() == 6 && certItemBean.isValidNo()) {
                                        LogUtils.d("PKICertDownloader", "62 operation, update key slot NO:" + certItemBean.getKeySlotNO());
                                        SPHelper.getIns(InitBusiness.getContext()).setKeySlotNo(vehicleId
                                                + AccountCache.getInstance().refreshIfChanged(InitBusiness.getContext()).getUserId2(), certItemBean.getKeySlotNO() +"");
                                    }

                                }
                            }
                            // The installer runs whether or not a slot number was stored.
                            CertInstaller.installCertificates(vehicleId, lists, callback);
                        } catch (Exception e) {
                            LogUtils.e("PKICertDownloader", "签发车端和手机端证书错误：" + e.toString());
                            e.printStackTrace();
                            // Unlike the root download, this error carries no exception message.
                            callback.onError(new QuaririaException((int) 3003));
                            return;
                        }
                    }
                });
        } else {
            // When the type-6 CSR cannot be generated, no request is sent and the helper's result
            // code is reported.
            callback.onError(new QuaririaException((int) result.getCode()));
        }
    }

    /**
     * 下载用户、设备、车端证书
     * @param vehicleId        车辆ID
     * @param taInfo           用户和设备证书申请信息
     * @param callback          回调
     */
    public final void downloadDeviceCerts(final String vehicleId,
                                                 final TaInfo taInfo,
                                                 final QuaririaCallback callback) {
        // Same type-6 CSR as in downloadVehicleCerts, but here it is the only CSR sent; no vehicle
        // CSR is part of the request.
        Result result = DKTAHelper.getInstance().generateCSR(vehicleId, 6, taInfo);

        if (result.isSuccess()) {
            RequestCenter.downloadVehicleAndDeviceCertsWithDeviceCSR(vehicleId, Base64.encodeToString((byte[]) result.getData(),
                Base64.NO_WRAP), new DisposeDataListener() {
                    @Override
                    public final void onFailure(OkHttpException exception) {
                        // The HTTP layer's error code and text are passed on, with no log entry on
                        // this path.
                        callback.onError(new QuaririaException((int) exception.getErrorCode(), exception.toString()));
                    }

                    public final void onSuccess(Object o) {
                        SimpleResponse response = (SimpleResponse) o;
                        String result = response.getClearJson();
                        LogUtils.v("PKICertDownloader","根据DeviceCSR下载车端和手机端证书结果：" + result);
                        if (TextUtils.isEmpty(result)) {
                            callback.onError(new QuaririaException((int) 3003));
                            return;
                        }
                        try {
                            Gson gson = new GsonBuilder().create();
                            Type type = new TypeToken<List<CertItemBean>>() {
                            }.getType();
                            List<CertItemBean> lists = gson.fromJson(result, type);
                            if (lists != null) {
                                for (CertItemBean certItemBean : lists) {
                                    // Same slot bookkeeping as downloadVehicleCerts, stored under
                                    // vehicleId followed by userId2, with the last matching
                                    // certificate winning.
                                    if (certItemBean.getCertType() == 6 && certItemBean.isValidNo()) {
                                        LogUtils.d("PKICertDownloader", "64 operation: update key slot NO:" + certItemBean.getKeySlotNO());
                                        SPHelper.getIns(InitBusiness.getContext()).setKeySlotNo(vehicleId
                                                + AccountCache.getInstance().refreshIfChanged(InitBusiness.getContext()).getUserId2(), certItemBean.getKeySlotNO()+"");
                                    }

                                }
                            }
                            // The caller's callback goes to the installer, so fetchUserCerts
                            // reports success only after installation does.
                            CertInstaller.installCertificates(vehicleId, lists, callback);
                        } catch (Exception e) {
                            e.printStackTrace();
                            callback.onError(new QuaririaException((int) 3003));
                            return;
                        }
                    }});

            // Starts right after the certificate request is issued, without waiting for its reply;
            // its result is only logged and never reaches callback.
            VehicleMacLoader.cacheMacByVin(vehicleId, new QuaririaCallback() {
                @Override
                public void onSuccess() {
                    LogUtils.i(this, "mac address request success");
                }

                @Override
                public void onError(QuaririaException exception) {
                    LogUtils.i(this, "mac address request failure");
                }
            });

        } else {
            // If the CSR cannot be generated, neither the certificate request nor the MAC lookup
            // runs.
            callback.onError(new QuaririaException((int) result.getCode()));
        }
    }
}
