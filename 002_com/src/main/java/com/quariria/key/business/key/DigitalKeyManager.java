/*
 * Static entry points for the digital-key lifecycle: downloading and storing an activation key,
 * checking local and server key state, refreshing local keys and cancelling a key. Several methods
 * branch on ConnectTool.isPKI. PKI vehicles go to PKIKeyManager or to certificate checks, and
 * other vehicles go to AESKeyManager or to the key style stored through DKTAHelper. Network calls
 * go through RequestCenter and report back asynchronously through a KeyManageCallback, except
 * getServerKeyStatus, which blocks its caller until the response arrives. Server statuses 0 to 6
 * become QuaririaException codes, where 0 means usable.
 */
package com.quariria.key.business.key;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.quariria.ares.AnalyticsValue;
import com.quariria.key.business.InitBusiness;
import com.quariria.key.business.KeyStatusBusiness;
import com.quariria.key.business.VehicleInfoManager;
import com.quariria.key.business.bean.QuaririaVehicleProperty;
import com.quariria.key.business.connect.ConnectTool;
import com.quariria.key.cache.BleCalibrateCache;
import com.quariria.key.callback.QuaririaCallback;
import com.quariria.key.components.dependence.analytics.helper.AnalyticsHelper;
import com.quariria.key.components.dependence.okhttp.exception.OkHttpException;
import com.quariria.key.components.dependence.okhttp.listener.DisposeDataListener;
import com.quariria.key.components.implementation.http.RequestCenter;
import com.quariria.key.components.implementation.http.request.ActRequest;
import com.quariria.key.components.implementation.http.request.KeyCancelRequest;
import com.quariria.key.components.implementation.http.request.KeyStateRequest;
import com.quariria.key.components.implementation.http.response.KeyCancelResponse;
import com.quariria.key.components.implementation.http.response.SimpleResponse;
import com.quariria.key.components.implementation.http.response.bean.DigitalKeyBean;
import com.quariria.key.components.implementation.http.response.bean.KeyStatusBean;
import com.quariria.key.components.implementation.http.response.bean.KeyStatusResponse;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.exception.QuaririaException;
import com.quariria.key.pki.cert.CertManager;
import com.quariria.key.security.DKTAHelper;
import com.quariria.key.security.Resolver;
import com.quariria.key.security.bean.ResponseConfig;
import com.quariria.key.standard.ta.certificate.CertificateInfo;
import com.quariria.key.tools.StringUtils;
import org.bouncycastle.util.encoders.Hex;

public class DigitalKeyManager {

    private static final String TAG = "DigitalKeyManager";

    /**
     * 注销钥匙失败
     */
    private static final int KEY_CANCEL_FAIL = 0;
    /**
     * 注销钥匙成功
     */
    private static final int KEY_CANCEL_SUC = 1;

    /**
     * 已删除
     */
    private static final int KEY_STATUS_DELETED = 0;
    /**
     * 已创建（开始时间在未来时间）
     */
    private static final int KEY_STATUS_CREATED = 1;
    /**
     * 使用中（开始时间<当前时间<结束时间）
     */
    private static final int KEY_STATUS_IN_USE = 2;
    /**
     * 已吊销
     */
    private static final int KEY_STATUS_REVOKED = 3;
    /**
     * 已过期（结束时间小于当前时间）
     */
    private static final int KEY_STATUS_EXPIRED = 4;
    /**
     * 冻结
     */
    private static final int KEY_STATUS_FROZEN = 5;
    /**
     * 失效
     */
    private static final int KEY_STATUS_INVALID = 6;

    /**
     * 获取临时钥匙
     *
     * @param vin      VIN码
     * @param callback 回调 处理下载钥匙结果
     */
    public static void downloadActivateKey(final String vin, final String ven, final KeyManageCallback callback) {
        // The request carries the VIN, the ven value and three identifiers read from the
        // DKTAHelper singleton, so that helper must already be set up when this is called.
        ActRequest actRequest = new ActRequest(vin, ven, DKTAHelper.getInstance().getTaDeviceId(), DKTAHelper.getInstance().getTaUUID(), DKTAHelper.getInstance().getTeeUUID());
        RequestCenter.requestActivate(actRequest, new DisposeDataListener<SimpleResponse>() {

            @Override
            public void onSuccess(SimpleResponse simpleResponse) {
                final String clearJson = simpleResponse.getClearJson();
                LogUtils.v(TAG, clearJson);
                // An empty or null decrypted body counts as a failed download with code 3003, the
                // same code used when parsing or storing throws.
                if (TextUtils.isEmpty(clearJson)) {
                    LogUtils.d(TAG, "下载临时钥匙失败：data is null");
                    callback.onDownloadActivateKeyResult(false, new QuaririaException(3003));
                    return;
                }

                ResponseConfig response = null;
                try {
                    // The vckInfo, encKey and df fields arrive as hex strings and are decoded to
                    // bytes, then stored under the VIN with the keyId. Malformed JSON or hex
                    // throws and is caught below.
                    DigitalKeyBean digitalKeyBean = new Gson().fromJson(clearJson, DigitalKeyBean.class);
                    response = DKTAHelper.getInstance().storeDigitalKey(vin, Hex.decode(digitalKeyBean.getVckInfo()),
                            Hex.decode(digitalKeyBean.getEncKey()),
                            Hex.decode(digitalKeyBean.getDf()),
                            digitalKeyBean.getKeyId());
                } catch (Exception e) {
                    LogUtils.e(TAG, "下载临时钥匙失败 " + e.toString());
                    callback.onDownloadActivateKeyResult(false, new QuaririaException(3003));
                    return;
                }

                // A null store result, or one that reports no success, gives code 9999, with the
                // result's text appended to the message when there is a result.
                if (null == response || !response.isSuccess()) {
                    final String errMessage = null == response ? "" : response.toString();
                    LogUtils.d(TAG, "保存临时钥匙失败 " + errMessage);
                    callback.onDownloadActivateKeyResult(false, new QuaririaException(9999, "下载钥匙失败 " + errMessage));
                    return;
                }
                LogUtils.d(TAG, "保存临时钥匙成功");
                // Callbacks receive an exception object on success too; code 0 marks the
                // successful case.
                callback.onDownloadActivateKeyResult(true, new QuaririaException(0));
            }

            @Override
            public void onFailure(OkHttpException error) {
                // Network or server failures pass the HTTP layer's own code and message straight
                // through instead of mapping them to 3003.
                String errMessage = error.getErrorMessage();
                int errCode = error.getErrorCode();
                LogUtils.d(TAG, "下载临时钥匙失败,错误码:" + errCode + ",错误消息:" + errMessage);
                callback.onDownloadActivateKeyResult(false, new QuaririaException(errCode, errMessage));
            }
        });
    }


    /**
     * 检查本地钥匙是否可用
     *
     * @return 返回码
     */
    public static int checkLocalKeyAvailable(QuaririaVehicleProperty quaririaVehicleProperty) {
        // Returns PKIKeyManager's certificate check for PKI vehicles and AESKeyManager's key check
        // otherwise; a fresh manager instance is created on each call.
        if (ConnectTool.isPKI(quaririaVehicleProperty)) {
            return new PKIKeyManager().checkLocalCertAvailable(quaririaVehicleProperty);
        }
        return new AESKeyManager().checkLocalKeyAvailable(quaririaVehicleProperty);
    }

    /**
     * Uses PKIKeyManager without any isPKI check, so callers decide whether the vehicle uses
     * certificates.
     */
    public static boolean checkNeedUpdateCertOffLine(QuaririaVehicleProperty quaririaVehicleProperty){
        return new PKIKeyManager().checkNeedUpdateLocalCertBySevenDay(quaririaVehicleProperty);
    }

    /**
     * Only the VIN is passed on; the rest of the property is not consulted.
     */
    public static boolean checkNeedUpdateCertOnLine(QuaririaVehicleProperty quaririaVehicleProperty){
        return new PKIKeyManager().checkNeedUpdateCertOnLine(quaririaVehicleProperty.getVin());
    }


    /**
     * 重新下载本地钥匙，并刷新车辆信息
     *
     * @param property  车辆信息
     * @param keyStatue 钥匙信息
     * @param callback  回调 刷新钥匙结果
     */
    public static void updateLocalKey(final QuaririaVehicleProperty property, final KeyStatusBean keyStatue, final KeyManageCallback callback) {
        LogUtils.d(TAG, "重新下载钥匙-------");
        // The refresh result reaches the caller through callback. The vehicle-info request below
        // is issued as soon as the update call returns and does not wait for that callback.
        if (ConnectTool.isPKI(property)) {
            new PKIKeyManager().updateLocalConnectCerts(property, keyStatue, callback);
        } else {
            new AESKeyManager().updateLocalAESKey(property, callback);
        }

        // 触发更新mac地址 车信息
        LogUtils.d(TAG, "通过Vin获取车辆信息-------");
        // Refreshes vehicle data such as the MAC address. Its outcome is only logged and never
        // reaches callback, so a failed lookup does not fail the key update.
        VehicleInfoManager.getVehicleInfoByVin(property.getVin(), new QuaririaCallback() {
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
     * For PKI vehicles, both the base certificate and the SE root certificate must be present.
     * Otherwise a stored digital key must exist and have style 3; for example, a stored key of
     * style 1 returns false.
     */
    public static boolean hasActivateKey(@NonNull QuaririaVehicleProperty property) {
        if (ConnectTool.isPKI(property)) {
            return CertManager.hasBaseCert(property.getVin()) && CertManager.hasSERootCert(property.getVin());
        }
        String vin = property.getVin();
        boolean storedKey = DKTAHelper.getInstance().isStoredDigitalKey(vin);
        if (!storedKey) {
            return false;
        }
        return isActivateKey(vin);
    }

    /**
     * 判断本地钥匙id与服务器钥匙id是否一致
     *
     * @param vin   车辆id
     * @param keyId 服务器钥匙id
     * @return true：一致，false：不一致
     */
    public static boolean checkServerKeyEqualsLocalKey(String vin, String keyId) {
        // keyId must be non-null because equalsIgnoreCase is called on it. A null local id yields
        // false, and ids that differ only in letter case count as equal.
        String localKeyId = DKTAHelper.getInstance().getKeyId(vin);
        return keyId.equalsIgnoreCase(localKeyId);
    }

    /**
     * 判断本地钥匙是否为主钥匙
     *
     * @param vin 车辆id
     * @return true:主钥匙 false：其他(分享钥匙或访客钥匙或无存储钥匙)
     */
    public static boolean hasMasterKey(@NonNull String vin) {
        // A stored connect certificate counts as a master key here only with the same subject check
        // used in isVehicleMaster.
        boolean isStoredAESMasterKey = DKTAHelper.getInstance().isStoredDigitalKey(vin) && isAESMasterKey(vin);
        boolean isStoredPKIMasterKey = DKTAHelper.getInstance().isStoredConnectCert(vin) && isPKIMasterCert(vin);
        // True when either store holds a master key: an AES key of style 1, or a connect
        // certificate whose subject lacks the CN=DIGK.FRND marker.
        return isStoredAESMasterKey || isStoredPKIMasterKey;
    }

    /**
     * 获取服务器钥匙信息
     *
     * @param vin 车辆id
     * @return 服务器钥匙信息
     */
    public static KeyStatusResponse getServerKeyStatus(String vin) {
        // Turns the asynchronous key-status request into a blocking call. A worker thread sends
        // the request, and the caller waits on mutex until a callback sets done[0]. The
        // one-element array lets the anonymous classes change a flag that is captured as final.
        final Object mutex = new Object();
        final boolean[] done = {false};
        // The callbacks fill result before setting done inside the lock, so the writes are visible
        // to the waiting thread once it reacquires mutex.
        final KeyStatusResponse result = new KeyStatusResponse();
        new Thread(new Runnable() {
            @Override
            public void run() {
                KeyStateRequest keyStateRequest = new KeyStateRequest(vin);
                RequestCenter.requestKeyStatus(keyStateRequest, new DisposeDataListener<SimpleResponse>() {
                    @Override
                    public void onSuccess(SimpleResponse simpleResponse) {
                        String resData = simpleResponse.getClearJson();
                        LogUtils.d(TAG, "get server key status result:" + resData);
                        KeyStatusBean keyStatusBean = null;
                        try {
                            // A parse failure leaves the bean null while the error code is still
                            // set to 0, so callers must check the bean for null as well as the
                            // code.
                            keyStatusBean = new Gson().fromJson(resData, KeyStatusBean.class);
                        } catch (Exception e) {
                            LogUtils.e(TAG, "转换KeyStatusBean出错" + e.toString());
                        }
                        result.setKeyStatusBean(keyStatusBean);
                        result.setErrorCode(0);
                        // Setting done under the lock before notifyAll means the waiter cannot
                        // miss the signal, even if the response arrives before the caller starts
                        // waiting.
                        synchronized (mutex) {
                            done[0] = true;
                            mutex.notifyAll();
                        }
                    }

                    @Override
                    public void onFailure(OkHttpException error) {
                        LogUtils.d(TAG, "get server key status failure, the error code is " + error.getErrorCode());
                        result.setErrorCode(error.getErrorCode());
                        synchronized (mutex) {
                            done[0] = true;
                            mutex.notifyAll();
                        }
                    }
                });
            }
        }).start();

        synchronized (mutex) {
            try {
                // The loop re-checks done, so a spurious wakeup does not return before a callback
                // has run.
                while (!done[0]) {
                    mutex.wait();
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
                // An interrupt ends the wait and returns error code 1. The request may still
                // complete later and write into result.
                result.setErrorCode(1);
            }
        }
        return result;
    }

    /**
     * Maps a server status to an error code, with 0 meaning usable. Created and in-use give 0,
     * deleted 2017, revoked 2001, expired 2002, frozen 2023, invalid 2011, and any unknown status
     * also 0. keyStatusBean must not be null. Example: status 5 returns 2023, while
     * checkOnlineKeyStatus reports a frozen key as 2016.
     */
    public static int translateServerKeyState(KeyStatusBean keyStatusBean) {
        int state = keyStatusBean.getStatus();
        if (state == KEY_STATUS_CREATED) {
            return 0;

        } else if (state == KEY_STATUS_IN_USE) {
            return 0;

        } else if (state == KEY_STATUS_DELETED) {
            return 2017;

        } else if (state == KEY_STATUS_REVOKED) {
            return 2001;

        } else if (state == KEY_STATUS_EXPIRED) {
            return 2002;

        } else if (state == KEY_STATUS_FROZEN) {
            return 2023;

        } else if (state == KEY_STATUS_INVALID) {
            return 2011;

        } else {
            return 0;

        }

    }

    /**
     * 在线查询钥匙状态
     *
     * @param vin      vin码
     * @param callback 返回查询结果
     */
    public static void checkOnlineKeyStatus(String vin, final KeyManageCallback callback) {
        // Unlike getServerKeyStatus, this returns at once and reports through callback.
        KeyStateRequest keyStateRequest = new KeyStateRequest(vin);
        RequestCenter.requestKeyStatus(keyStateRequest, new DisposeDataListener<SimpleResponse>() {
            @Override
            public void onSuccess(SimpleResponse simpleResponse) {
                String resData = simpleResponse.getClearJson();
                LogUtils.d(TAG, "key type online result:" + resData);
                KeyStatusBean keyStatusBean = null;
                try {
                    keyStatusBean = new Gson().fromJson(resData, KeyStatusBean.class);
                } catch (Exception e) {
                    LogUtils.e(TAG, "转换KeyStatusBean出错" + e.toString());
                }
                // An unparseable response is reported as unusable with code 3003.
                if (null == keyStatusBean) {
                    callback.onCheckOnlineKeyStatus(false, null, new QuaririaException(3003));
                    return;
                }
                // Type 1 marks a master key, which matters only when the key has expired. An
                // expired master key is reported usable with its bean and code 2002, while any
                // other expired key is reported unusable with no bean.
                boolean isMasterKey = keyStatusBean.getType() == 1;
                switch (keyStatusBean.getStatus()) {
                    case KEY_STATUS_CREATED:
                        // A key whose start time is still ahead is reported usable with code 2015,
                        // so callers must read the code and not only the flag.
                        callback.onCheckOnlineKeyStatus(true, keyStatusBean, new QuaririaException(2015));
                        break;
                    case KEY_STATUS_IN_USE:
                        callback.onCheckOnlineKeyStatus(true, keyStatusBean, new QuaririaException(0));
                        break;
                    case KEY_STATUS_EXPIRED:
                        if (isMasterKey) {
                            callback.onCheckOnlineKeyStatus(true, keyStatusBean, new QuaririaException(2002));
                        } else {
                            callback.onCheckOnlineKeyStatus(false, null, new QuaririaException(2002));
                        }
                        break;
                    case KEY_STATUS_FROZEN:
                        callback.onCheckOnlineKeyStatus(false, null, new QuaririaException(2016));
                        break;
                    case KEY_STATUS_INVALID:
                        callback.onCheckOnlineKeyStatus(false, null, new QuaririaException(2011));
                        break;
                    case KEY_STATUS_REVOKED:
                        callback.onCheckOnlineKeyStatus(false, null, new QuaririaException(2001));
                        break;
                    case KEY_STATUS_DELETED:
                    // Deleted and any unknown status both report 2017.
                    default:
                        callback.onCheckOnlineKeyStatus(false, null, new QuaririaException(2017));
                        break;
                }
            }

            @Override
            public void onFailure(OkHttpException error) {
                // Error code 4000 sends the caller to its local check through
                // onCheckOnlineFailToLocal instead of reporting a failure. Every other failure
                // becomes 3003 with the error's text.
                if (4000 == error.getErrorCode()) {
                    callback.onCheckOnlineFailToLocal();
                } else {
                    callback.onCheckOnlineKeyStatus(false, null, new QuaririaException(3003, error.toString()));
                }
            }
        });
    }

    /**
     * 失效钥匙，失效后，钥匙及缓存文件随之被删除
     *
     * @param vin      VIN码
     * @param callback 回调 处理失效钥匙结果
     */
    public static void disableKey(final String vin, final KeyManageCallback callback) {
        KeyCancelRequest keyCancelRequest = new KeyCancelRequest(vin);
        RequestCenter.requestKeyCancel(keyCancelRequest, new DisposeDataListener<KeyCancelResponse>() {

            @Override
            public void onSuccess(KeyCancelResponse keyCancelResponse) {
                KeyCancelResponse.DataBean dataBean = keyCancelResponse.getData();
                // The analytics event records state 1 for any successful HTTP response before the
                // body is examined, so it logs 1 even when the cancellation is then reported as
                // failed.
                AnalyticsHelper.getInstance().addExecuteEvent(
                        "001002001",
                        new AnalyticsValue().put("vehicle_id", vin)
                                .put("state", "1")
                );
                if (dataBean == null) {
                    callback.onDisableKeyResult(false, new QuaririaException(3003));
                    return;
                }
                String resDataCiphertext = dataBean.getResData();
                // The payload is decrypted through Resolver and the plaintext is parsed as JSON; a
                // null parse result gives 3003.
                String resData = Resolver.getInstance().decrypt(resDataCiphertext);
                KeyCancelResponse.DataBean.ResDataBean resDataBean = new Gson().fromJson(resData, KeyCancelResponse.DataBean.ResDataBean.class);
                if (null == resDataBean) {
                    callback.onDisableKeyResult(false, new QuaririaException(3003));
                    return;
                }
                // Only status 1 counts as a cancelled key. Any other value, including 0, is
                // reported as a failure with 3003 and leaves local data untouched.
                if (resDataBean.getStatus() == KEY_CANCEL_SUC) {
                    // 删除本地设备证书、车辆证书及校准缓存
                    if (null != DKTAHelper.getInstance()) {
                        // Certificate deletion failures are only logged and do not change the
                        // outcome. The calibration cache is cleared and success is reported either
                        // way.
                        ResponseConfig ddcConfig = DKTAHelper.getInstance().deleteDeviceCertificate(vin);
                        if (ddcConfig != null && ddcConfig.isSuccess()) {
                            LogUtils.d(KeyStatusBusiness.class, "delete device certificate success");
                        } else {
                            LogUtils.e(KeyStatusBusiness.class, "delete device certificate failed");
                        }
                        ResponseConfig dvcConfig = DKTAHelper.getInstance().deleteVehicleCertificate(vin);
                        if (dvcConfig != null && dvcConfig.isSuccess()) {
                            LogUtils.d(KeyStatusBusiness.class, "delete vehicle certificate success");
                        } else {
                            LogUtils.e(KeyStatusBusiness.class, "delete vehicle certificate failed");
                        }
                    }
                    BleCalibrateCache.getInstance().onDelete(InitBusiness.getAppContext());

                    callback.onDisableKeyResult(true, new QuaririaException(0));
                } else {
                    callback.onDisableKeyResult(false, new QuaririaException(3003));
                }
            }

            @Override
            public void onFailure(OkHttpException error) {
                int errCode = error.getErrorCode();
                String errMessage = error.getErrorMessage();
                LogUtils.d(TAG, "注销钥匙失败,错误码:" + errCode + ",错误消息:" + errMessage);
                // The failure event also records the HTTP error code as text.
                AnalyticsHelper.getInstance().addExecuteEvent(
                        "001002001",
                        new AnalyticsValue().put("vehicle_id", vin)
                                .put("state", "0")
                                .put("error_code", String.valueOf(errCode))
                );
                callback.onDisableKeyResult(false, new QuaririaException(error.getErrorCode(), error.getErrorMessage()));
            }
        });
    }

    public static boolean isVehicleMaster(QuaririaVehicleProperty property) {
        // For PKI vehicles, an empty VIN or missing certificate info gives false, and a subject
        // containing CN=DIGK.FRND is not master. Other vehicles are master only with key style 1.
        if (ConnectTool.isPKI(property)) {
            if (StringUtils.isEmpty(property.getVin())) {
                return false;
            }
            CertificateInfo certificateInfo = DKTAHelper.getInstance().getPKICertInfo(property.getVin(), 6);
            if (null == certificateInfo) {
                return false;
            }
            return !certificateInfo.subject.contains("CN=DIGK.FRND");
        }
        String vin = property.getVin();
        return DKTAHelper.getInstance().getKeyStyle(vin) == 1;
    }

    private static boolean isAESMasterKey(String vin) {
        return DKTAHelper.getInstance().getKeyStyle(vin) == 1;
    }

    /**
     * Same subject test as the PKI branch of isVehicleMaster, but without the empty-VIN check.
     */
    private static boolean isPKIMasterCert(String vin) {
        CertificateInfo certificateInfo = DKTAHelper.getInstance().getPKICertInfo(vin, 6);
        return null != certificateInfo && !certificateInfo.subject.contains("CN=DIGK.FRND");
    }


    /**
     * Styles 2 and 4 both count as shared.
     */
    public static boolean isSharedKey(String vin) {
        return DKTAHelper.getInstance().getKeyStyle(vin) == 2 ||
                DKTAHelper.getInstance().getKeyStyle(vin) == 4;
    }

    /**
     * Style 3 marks an activation key; hasActivateKey relies on it for non-PKI vehicles.
     */
    private static boolean isActivateKey(String vin) {
        return DKTAHelper.getInstance().getKeyStyle(vin) == 3;
    }

}
