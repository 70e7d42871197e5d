/*
 * Entry point for the digital key lifecycle: activation, reload, cancellation, server status
 * query, local validity checks and NFC data signing. Most static methods branch on
 * vehicleSecureKeyPolicy. Policy 2 uses the certificate path (KeyValidityChecker, PkiCertChecker,
 * certificate info). Other policies use the key that DKTAHelper stores per vin, where getKeyStyle2
 * tells key kinds apart. Network calls are asynchronous and report through the listener classes to
 * a CertCheckListener. queryKeyStatus is the exception: it blocks its caller until
 * KeyStatusQueryListener notifies. Only signData uses instance state, meaning the params and vin
 * set by the two-argument constructor.
 */
package com.quariria.key.business.digitalkey;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.quariria.key.business.VehicleMacLoader;
import com.quariria.key.business.bean.QuaririaVehicleProperty;
import com.quariria.key.business.vehicle.OfflineUsageCounter;
import com.quariria.key.cache.AccountCache;
import com.quariria.key.callback.QuaririaCallback;
import com.quariria.key.cert.installer.PkiCertChecker;
import com.quariria.key.components.implementation.http.RequestCenter;
import com.quariria.key.components.implementation.http.request.ActRequest;
import com.quariria.key.components.implementation.http.request.KeyCancelRequest;
import com.quariria.key.components.implementation.http.request.KeyReLoadRequest;
import com.quariria.key.components.implementation.http.response.bean.KeyStatusBean;
import com.quariria.key.components.implementation.http.response.bean.KeyStatusResponse;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.crypto.DKTAHelper;
import com.quariria.key.exception.QuaririaException;
import com.quariria.key.model.cert.TaInfo;
import com.quariria.key.nfc.interanl.call.Response;
import com.quariria.key.nfc.interanl.dk.DkNfcRequester;
import com.quariria.key.nfc.interanl.dk.response.DkNfcResponse;
import com.quariria.key.nfc.interanl.wallet.quariria.vivo.business.bean.SignDataBean;
import com.quariria.key.tools.DKDate;
import com.quariria.key.tools.StringUtils;

import java.util.HashMap;
import java.util.Map;

public final class DigitalKeyManager {

    private String vin;
    /**
     * Set only by the two-argument constructor. After the no-argument constructor, both this field
     * and vin stay null.
     */
    private Map<String, String> requestParams = null;

    public DigitalKeyManager() {

    }

    public DigitalKeyManager(Map<String, String> params, String vin) {
        // A null map is replaced with an empty HashMap so signData always passes a map. A non-null
        // map is stored as given, so the caller's later changes to it are seen by signData.
        if (null == params) {
            this.requestParams = new HashMap<>();
        } else {
            this.requestParams = params;
        }
        this.vin = vin;
    }

    /**
     * 签名数据
     */
    public final Response<SignDataBean> signData() {
        // The requester returns its DkNfcResponse directly, so this method hands back the parsed
        // result without a callback.
        return parseSignResponse(DkNfcRequester.getInstance().requestSignData(requestParams, vin));
    }

    /**
     * Every failure becomes code 20000: an unsuccessful response, empty clear JSON, a parse
     * exception, a null bean, or a bean with empty signData. On success the requester's own code
     * is kept, with the message "success".
     */
    private static Response<SignDataBean> parseSignResponse(DkNfcResponse response) {
        if (!response.isSuccess()) {
            return new Response<>(20000);
        }
        final String json = response.getServerResult().getClearJson();
        if (TextUtils.isEmpty(json)) {
            return new Response<>(20000);
        }
        SignDataBean bean = null;
        try {
            bean = new Gson().fromJson(json, SignDataBean.class);
        } catch (Exception e) {
            return new Response<>(20000);
        }

        if (null == bean || TextUtils.isEmpty(bean.getSignData())) {
            return new Response<>(20000);
        }
        return new Response<SignDataBean>(response.getCode(), "success", bean);
    }

    /**
     * 激活钥匙
     *
     * @param vin
     * @param userId
     * @param listener 回调
     */
    public static void activateKey(final String vin, final String userId,
                                   final CertCheckListener listener) {

        // The device serial, app version and model code from DKTAHelper are sent along with the
        // vin and userId. ActivateKeyListener then saves the returned key under the same vin.
        String serial = DKTAHelper.getInstance().getDeviceSerial();
        String appVersion = DKTAHelper.getInstance().getAppVersion();
        String modelCode = DKTAHelper.getInstance().getModelCode();
        ActRequest digitalKeyRequest = new ActRequest(vin, userId, serial, appVersion, modelCode);

        RequestCenter.requestActivate(digitalKeyRequest, new ActivateKeyListener(listener, vin));
    }

    /**
     * 检查钥匙的有效性
     */
    public static int checkKeyValidity(QuaririaVehicleProperty vehicleProperty) {

        // Policy 2 is decided entirely by KeyValidityChecker.getKeyStatus. All checks below apply
        // only to other policies.
        if (vehicleProperty != null && vehicleProperty.getVehicleSecureKeyPolicy() == 2) {
            new KeyValidityChecker();
            return KeyValidityChecker.getKeyStatus(vehicleProperty);
        }
        String vin = vehicleProperty.getVin();
        // Returns 1 in each of these cases: no stored key, a key bound to a user other than the
        // one in AccountCache, style 3, or style 2 or 4 with no offline uses left. These checks
        // run before the time window is looked at.
        if (!DKTAHelper.getInstance().hasKey(vin)) {
            return 1;
        }
        if (!DKTAHelper.getInstance().isKeyBoundToUser(vin, AccountCache.getInstance().getUserId())) {
            return 1;
        }
        if (DKTAHelper.getInstance().getKeyStyle2(vin) == 3) {
            return 1;
        }
        // 离线使用次数已用完
        if ((DKTAHelper.getInstance().getKeyStyle2(vin) == 2 || DKTAHelper.getInstance().getKeyStyle2(vin) == 4)
                && OfflineUsageCounter.create(vin).getCount() <= 0) {
            return 1;
        }
        long startTime = DKTAHelper.getInstance().getKeyStartTime(vin);
        long endTime = DKTAHelper.getInstance().getKeyEndTime(vin);
        // An owner key (style 1) is checked only against its end time, while every other style
        // must also have started. Example with start=2000 and end=5000: at now=1000 a non-owner
        // key gets 2012 and an owner key gets 0, and at now=6000 both get 1.
        boolean isOwner = DKTAHelper.getInstance().getKeyStyle2(vin) == 1;
        LogUtils.d("AESKeyManager", "检查钥匙有效期：" + (isOwner ? "车主" : "非车主")
                + "_开始时间：" + DKDate.formatTime("yyyy-MM-dd HH:mm:ss", startTime)
                + "_结束时间：" + DKDate.formatTime("yyyy-MM-dd HH:mm:ss", endTime));
        long currentTimeMillis = System.currentTimeMillis();
        if (isOwner) {
            if (currentTimeMillis > endTime) {
                return 1;
            }
        } else {
            if (currentTimeMillis > endTime) {
                return 1;
            }
            if (currentTimeMillis < startTime) {
                return 2012;
            }
        }
        return 0;
    }

    /**
     * 重新下载钥匙
     */
    public static void reloadKey(QuaririaVehicleProperty vehicleProperty, KeyStatusBean statusBean, CertCheckListener listener) {
        LogUtils.d("DigitalKeyManager", "重新下载钥匙-------");
        // Policy 2 goes to KeyValidityChecker.certUpdate. Other policies send a KeyReLoadRequest,
        // and ReDownloadKeyListener stores the returned key and refills the offline counter.
        if (vehicleProperty != null && vehicleProperty.getVehicleSecureKeyPolicy() == 2) {
            new KeyValidityChecker().certUpdate(vehicleProperty, statusBean, listener);
        } else {
            AesKeyManager manager = new AesKeyManager();
            LogUtils.d("AESKeyManager", "重新下载钥匙-------");
            // 请求服务器内容
            String body = vehicleProperty.getVin();
            String serial = DKTAHelper.getInstance().getDeviceSerial();
            String appVersion = DKTAHelper.getInstance().getAppVersion();
            String modelCode = DKTAHelper.getInstance().getModelCode();
            KeyReLoadRequest keyReLoadRequest = new KeyReLoadRequest(body, serial, appVersion, modelCode);

            RequestCenter.requestKeyReLoad(keyReLoadRequest,
                    new ReDownloadKeyListener(manager, listener, body));
        }

        // The MAC lookup runs after either branch has issued its request, without waiting for the
        // reload to finish. Its outcome is only logged.
        LogUtils.d("DigitalKeyManager", "通过Vin获取车辆信息-------");
        VehicleMacLoader.cacheMacByVin(vehicleProperty.getVin(), new QuaririaCallback() {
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
     * 判断钥匙是否下载
     */
    public static boolean isKeyDownloaded(@NonNull QuaririaVehicleProperty vehicleProperty) {

        // For policy 2, a key counts as downloaded only when both the root/OEM certificates and
        // the SE root certificate exist for the vin.
        if (vehicleProperty != null && vehicleProperty.getVehicleSecureKeyPolicy() == 2) {
            if (PkiCertChecker.hasRootAndOemCerts(vehicleProperty.getVin())
                    && PkiCertChecker.hasSeRootCert(vehicleProperty.getVin())) {
                return true;
            }
        } else {

            String vin = vehicleProperty.getVin();
            if (!DKTAHelper.getInstance().hasKey(vin)) {
                return false;
            }
            // For other policies a stored key counts only when its style is 3. Any other style
            // falls through to false even though a key is present.
            if (DKTAHelper.getInstance().getKeyStyle2(vin) == 3) {
                return true;
            }
        }

        return false;
    }

    /**
     * 查询钥匙在服务器上的状态
     *
     * @param vin
     * @return keyStatusResponse   errorCode==0请求成功，errorCode!=0请求失败
     * keyStatusBean==null解析错误
     */
    public static KeyStatusResponse queryKeyStatus(String vin) {

        // The lock is held across thread.start(). KeyStatusQueryListener must take the same lock
        // to call notifyAll, so it cannot notify before wait() has released the lock. The listener
        // fills keyStatusResponse before notifying. There is no timeout, and an interrupt sets
        // errorCode 1.
        Object lock = new Object();
        KeyStatusResponse keyStatusResponse = new KeyStatusResponse();

        Thread thread = new Thread(new KeyStatusQueryTask(vin, keyStatusResponse, lock));
        synchronized (lock) {
            thread.start();
            try {
                lock.wait();
            } catch (InterruptedException e) {
                e.printStackTrace();
                keyStatusResponse.setErrorCode(1);
            }
        }
        return keyStatusResponse;
    }

    /**
     * 将服务器返回的钥匙状态转换为错误码
     */
    public static int mapKeyStatusToError(KeyStatusBean statusBean) {
        // statusBean must be non-null. Statuses 1 and 2 map to 0, and so does any status outside 0
        // to 6. Each other status maps to its own code; for example, status 4 gives 2002.
        int status = statusBean.getStatus();
        if (status == 1 || status == 2) {
            return 0;
        } else if (status == 0) {
            return 2017;
        } else if (status == 3) {
            return 2001;
        } else if (status == 4) {
            return 2002;
        } else if (status == 5) {
            return 2023;
        } else if (status == 6) {
            return 2011;
        } else {
            return 0;
        }
    }

    /**
     * Local keys and certificates are removed only after the server reply, inside
     * CancelKeyListener, and only when that reply has status 1.
     */
    public static void cancelKey(final String vin, final CertCheckListener listener) {
        RequestCenter.requestKeyCancel(new KeyCancelRequest(vin),
                new CancelKeyListener(vin, listener));
    }

    public static boolean isOwnerKey(QuaririaVehicleProperty property) {
        // For policy 2, an empty vin or missing certificate info means not an owner. Otherwise the
        // key is an owner key unless the certificate's vehicleVin contains "CN=DIGK.FRND". Other
        // policies treat style 1 as the owner.
        if (property != null && property.getVehicleSecureKeyPolicy() == 2) {
            if (StringUtils.isEmpty(property.getVin())) {
                return false;
            }
            TaInfo certificateInfo = DKTAHelper.getInstance().getCertificateInfo(property.getVin());

            if (certificateInfo == null) {
                return false;
            }

            return !certificateInfo.vehicleVin.contains("CN=DIGK.FRND");
        } else {
            final String vin = property.getVin();
            return DKTAHelper.getInstance().getKeyStyle2(vin) == 1;
        }
    }

}
