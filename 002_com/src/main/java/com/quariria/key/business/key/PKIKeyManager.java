/*
 * Decides whether a vehicle's locally stored PKI connection certificate can still be used or must
 * be refreshed. Each check reads the certificate through DKTAHelper, parses its validity dates and
 * treats the key as shared when the subject carries a fixed marker, otherwise as the owner's.
 * Shared keys also consume a per-vehicle offline usage count kept in OfflineUsageCache;
 * updateLocalConnectCerts refills that count after a successful download. Online checks ask
 * RequestCenter for the certificate's server status by serial number; checkCertWithNet falls back
 * to the date-only checkCertWithoutNet when the server reports status 1, and both report through
 * KeyManageCallback.onCheckLocalKeyResult. checkNeedUpdateCertOnLine performs the same server
 * query but blocks its caller until the asynchronous answer arrives.
 */
package com.quariria.key.business.key;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.quariria.key.business.InitBusiness;
import com.quariria.key.business.bean.QuaririaVehicleProperty;
import com.quariria.key.cache.OfflineUsageCache;
import com.quariria.key.callback.QuaririaCallback;
import com.quariria.key.components.dependence.okhttp.exception.OkHttpException;
import com.quariria.key.components.dependence.okhttp.listener.DisposeDataListener;
import com.quariria.key.components.implementation.http.RequestCenter;
import com.quariria.key.components.implementation.http.bean.CertStatusBean;
import com.quariria.key.components.implementation.http.response.SimpleResponse;
import com.quariria.key.components.implementation.http.response.bean.KeyStatusBean;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.config.SDKConfigManager;
import com.quariria.key.exception.QuaririaException;
import com.quariria.key.pki.cert.PKICertDownloader;
import com.quariria.key.security.DKTAHelper;
import com.quariria.key.standard.ta.certificate.CertificateInfo;
import com.quariria.key.tools.NetTool;
import com.quariria.key.util.TextUtils;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * PKI 钥匙管理器
 */
public class PKIKeyManager extends BaseKeyManager {
    private static final String TAG = PKIKeyManager.class.getSimpleName();
    /**
     * Parsed with Locale.US so English month abbreviations match whatever the device locale is; a
     * matching value looks like "Mar 05 14:30:00 2030 GMT".
     */
    private static final String DATE_FORMAT = "MMM dd HH:mm:ss yyyy z";// 证书有效期日期格式

    /**
     * 检查本地证书是否可用（正在使用或者共享未开始）
     *
     * @return 0：可用，1：需要更新证书，2012：共享未开始
     */
    public int checkLocalCertAvailable(QuaririaVehicleProperty property) {
        // The checks run in order (stored certificate, shared-key usage count, certificate info,
        // dates), and the first one that fails returns 1.
        String vin = property.getVin();
        boolean isStored = DKTAHelper.getInstance().isStoredConnectCert(vin);
        LogUtils.d(PKIKeyManager.class, "本地是否存储了钥匙:" + isStored);
        if (!isStored) {
            return 1;
        }
        // isSharedKey returns false when no certificate info exists, so a missing info object
        // counts as owner here, but the null check further down still returns 1 for it.
        boolean isMasterKey = !isSharedKey(vin);
        LogUtils.d(PKIKeyManager.class, "是否是车主:" + isMasterKey);
        if (!isMasterKey) {
            int usableTime = OfflineUsageCache.get(vin).getUsableTime();
            // The cached count is clamped to the configured limit and saved, so a lowered limit
            // applies on the next check; for example a cached 80 with a limit of 30 becomes 30.
            // The clamp is skipped while the configured limit is 50.
            if (SDKConfigManager.getOfflineUsageTime() != 50
                    && usableTime >= SDKConfigManager.getOfflineUsageTime()) {
                usableTime = SDKConfigManager.getOfflineUsageTime();
                OfflineUsageCache.get(vin).setUsableTime(SDKConfigManager.getOfflineUsageTime()).onSave();
            }
            LogUtils.d(PKIKeyManager.class, "OfflineUsageCache Times:" + usableTime);
            // A shared key with no remaining count needs an update even when its dates are still
            // valid.
            if (usableTime <= 0) {
                LogUtils.d(PKIKeyManager.class, "73....onlineKeyStatus:");
                return 1;
            }
        }
        CertificateInfo info = DKTAHelper.getInstance().getPKICertInfo(vin, 6);
        if (null == info) {
            return 1;
        }
        SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT, Locale.US);
        // A malformed date string, or a null validity field, throws inside this block and ends in
        // the catch, which returns 1.
        try {
            Date startTime = sdf.parse(info.validity.notBefore);
            Date endTime = sdf.parse(info.validity.notAfter);
            Date nowTime = new Date();
            LogUtils.d(TAG, "检查钥匙有效期：" + (isMasterKey ? "车主" : "非车主") + "_开始时间：" + startTime + "_结束时间：" + endTime + "_当前时间：" + nowTime);
            if (isMasterKey) {// 车主只检查结束时间
                return endTime.after(nowTime) ? 0 : 1;
            }
            if (endTime.before(nowTime)) {
                return 1;
            }
            // Checked after expiry, so a shared certificate that has both expired and not yet
            // started reports 1, not 2012.
            if (startTime.after(nowTime)) {
                return 2012;
            }
            return 0;
        } catch (Exception e) {
            LogUtils.d(TAG, "证书日期解析失败，需要更新证书..." + ",失败原因：message == " + e.getMessage() + "cause ==== " + e.getCause());
            return 1;
        }
    }

    /**
     * 检查本地证书是否需要更新（7天内检查）
     *
     * @return 是否需要更新
     */
    public boolean checkNeedUpdateLocalCertBySevenDay(QuaririaVehicleProperty property) {
        // Missing info or unparsable dates return true for any key, but once the dates parse, only
        // an owner key can return true; a shared key always returns false there.
        String vin = property.getVin();
        CertificateInfo info = DKTAHelper.getInstance().getPKICertInfo(vin, 6);
        if (null == info) {
            return true;
        }
        boolean isMasterKey = !isSharedKey(vin);
        SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT, Locale.US);
        try {
            Date startTime = sdf.parse(info.validity.notBefore);
            Date endTime = sdf.parse(info.validity.notAfter);
            Date nowTime = new Date();
            LogUtils.d(TAG, "检查钥匙有效期：" + (isMasterKey ? "车主" : "非车主") +
                    "_开始时间：" + startTime + "_结束时间：" + endTime + "_当前时间：" + nowTime);
            // 7*24*60*60*1000 is 604,800,000 ms, which fits in an int, so the product does not
            // overflow before widening to long. If notAfter is day 30 at noon, an update is due
            // from day 23 at noon.
            long sevenDays = 7 * 24 * 60 * 60 * 1000;
            long needUpdateTime = endTime.getTime() - sevenDays;
            if (isMasterKey && new Date().getTime() >= needUpdateTime) {
                return true;
            }
            return false;
        } catch (Exception e) {
            return true;
        }
    }

    /**
     * 更新本地证书
     */
    void updateLocalConnectCerts(@NonNull final QuaririaVehicleProperty property,
                                 final KeyStatusBean keyStatus,
                                 final KeyManageCallback callback) {
        // The shared-key test runs only after the download reports success, so it reads whatever
        // certificate is stored at that moment.
        final String vin = property.getVin();
        PKICertDownloader downloader = new PKICertDownloader();
        downloader.downloadConnectionCerts(vin, keyStatus, new QuaririaCallback() {
            @Override
            public void onSuccess() {
                boolean isSharedKey = isSharedKey(vin);
                LogUtils.d(this, "update local connect certs success:" + vin + ", isSharedKey:" + isSharedKey);
                if (isSharedKey) {
                    // Refills the shared key's offline count to the configured limit, so the usage
                    // check in checkLocalCertAvailable passes again.
                    OfflineUsageCache.get(vin).setUsableTime(SDKConfigManager.getOfflineUsageTime()).onSave();
                }
                // Success also passes an exception object, created with no arguments, so the
                // callback never receives null here.
                callback.onUpdateLocalKeyResult(true, new QuaririaException());
            }

            @Override
            public void onError(QuaririaException e) {
                callback.onUpdateLocalKeyResult(false, e);
            }
        });
    }

    /**
     * 不需要联网进行判定证书状态（包含车主和非车主同事提示是否需要更新证书）
     */
    private void checkCertWithoutNet(boolean isMasterKey, String vin, KeyStatusBean onlineKeyStatus, KeyManageCallback callback) {
        // Missing certificate info and date-parse failures are both reported as (false, true) with
        // code 4000.
        CertificateInfo info = DKTAHelper.getInstance().getPKICertInfo(vin, 6);
        if (null == info) {
            callback.onCheckLocalKeyResult(false, true, onlineKeyStatus, new QuaririaException(4000));
            return;
        }
        SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT, Locale.US);
        try {
            Date startTime = sdf.parse(info.validity.notBefore);
            Date endTime = sdf.parse(info.validity.notAfter);
            Date nowTime = new Date();
            LogUtils.d(TAG, "检查钥匙有效期：" + (isMasterKey ? "车主" : "非车主") + "_开始时间：" + startTime + "_结束时间：" + endTime + "_当前时间：" + nowTime);
            // The owner branch triggers when the certificate has expired or is within seven days
            // of notAfter. With a network, it reports (false, true, 0); offline, a still-valid
            // certificate reports (true, false, 0) and an expired one reports (false, false) with
            // an exception created with no arguments.
            long sevenDays = 7 * 24 * 60 * 60 * 1000;
            long needUpdateTime = endTime.getTime() - sevenDays;
            if (isMasterKey) {// 车主只检查结束时间
                if (endTime.before(nowTime) || needUpdateTime < new Date().getTime()) {//7天内到期或者已经过期
                    boolean netOK = NetTool.isNetOK(InitBusiness.getAppContext());
                    if (netOK) {
                        callback.onCheckLocalKeyResult(false, true, onlineKeyStatus, new QuaririaException(0));
                    } else {
                        if (endTime.after(nowTime)) {
                            callback.onCheckLocalKeyResult(true, false, onlineKeyStatus, new QuaririaException(0));
                        } else {
                            callback.onCheckLocalKeyResult(false, false, onlineKeyStatus, new QuaririaException());
                        }
                    }
                    return;
                }
            } else {//非车主检查结束时间和开始时间
                // The seven-day window does not apply to shared keys: an expired certificate
                // reports code 2002 and a not-yet-started one reports 2012, and both report the
                // second flag as false.
                if (endTime.before(nowTime)) {
                    callback.onCheckLocalKeyResult(false, false, onlineKeyStatus, new QuaririaException(2002));
                    return;
                }
                if (startTime.after(nowTime)) {
                    callback.onCheckLocalKeyResult(false, false, onlineKeyStatus, new QuaririaException(2012));
                    return;
                }
            }
            // Reached by an owner more than seven days from expiry, or by a shared key inside its
            // validity period.
            callback.onCheckLocalKeyResult(true, false, onlineKeyStatus, new QuaririaException());
        } catch (Exception e) {
            LogUtils.d(TAG, "证书日期解析失败，需要更新证书..." + ",失败原因：message == " + e.getMessage() + "cause ==== " + e.getCause());
            callback.onCheckLocalKeyResult(false, true, onlineKeyStatus, new QuaririaException(4000));
        }
    }

    /**
     * 需要联网判定证书状态（包含车主和非车主同事提示是否需要更新证书）
     */
    private void checkCertWithNet(final boolean isMasterKey, final String vin, final KeyStatusBean onlineKeyStatus, final KeyManageCallback callback) {
        // The server is asked only about this single serial number. Missing info or serial, an
        // HTTP failure, an empty body and a parse error all report (true, false, 0), so the key
        // stays usable; only a non-1 status or an empty list asks for an update.
        CertificateInfo info = DKTAHelper.getInstance().getPKICertInfo(vin, 6);
        if (null != info && TextUtils.isNotEmpty(info.serialNumber)) {
            ArrayList<String> snList = new ArrayList<>();
            snList.add(info.serialNumber);
            RequestCenter.requestCertState(snList, new DisposeDataListener<SimpleResponse>() {
                @Override
                public void onSuccess(SimpleResponse responseObj) {
                    String response = responseObj.getClearJson();
                    LogUtils.v(TAG, "获取证书状态结果：" + response);
                    if (TextUtils.isNotEmpty(response)) {
                        try {
                            Type type = new TypeToken<List<CertStatusBean>>() {
                            }.getType();
                            Gson gson = new GsonBuilder().create();
                            List<CertStatusBean> list = gson.fromJson(response, type);
                            // With status 1, the result comes from the date checks, which invoke
                            // the callback themselves, so this branch must not call it again.
                            if (list.size() > 0 && 1 == list.get(0).certStatus) {//证书在线状态有效
                                //不联网需要判断证书本身的日期是否在有效期内和开始时间是否大于当前时间
                                checkCertWithoutNet(isMasterKey, vin, onlineKeyStatus, callback);
                            } else {
                                callback.onCheckLocalKeyResult(false, true, onlineKeyStatus, new QuaririaException(0));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            callback.onCheckLocalKeyResult(true, false, onlineKeyStatus, new QuaririaException(0));
                        }
                    } else {
                        callback.onCheckLocalKeyResult(true, false, onlineKeyStatus, new QuaririaException(0));
                    }
                }

                @Override
                public void onFailure(OkHttpException error) {
                    callback.onCheckLocalKeyResult(true, false, onlineKeyStatus, new QuaririaException(0));
                }
            });
        } else {
            callback.onCheckLocalKeyResult(true, false, onlineKeyStatus, new QuaririaException(0));
        }
    }

    /**
     * 检查本地证书是否需要更新
     *
     * @return 是否需要更新
     */
    public boolean checkNeedUpdateCertOnLine(String vin) {
        // Runs synchronously: the request is issued from a new thread and the calling thread waits
        // on mutex until one of the callbacks marks done. Without certificate info or a serial
        // number, it returns true without any network call.
        CertificateInfo info = DKTAHelper.getInstance().getPKICertInfo(vin, 6);
        if (null != info && TextUtils.isNotEmpty(info.serialNumber)) {
            // One-element arrays let the anonymous callbacks write results into locals that must
            // stay effectively final. The done flag lets the waiting loop notice a callback that
            // finished before wait() was reached.
            final Object mutex = new Object();
            final boolean[] result = new boolean[1];
            final boolean[] done = new boolean[1];
            new Thread(new Runnable() {
                @Override
                public void run() {
                    ArrayList<String> snList = new ArrayList<>();
                    snList.add(info.serialNumber);
                    RequestCenter.requestCertState(snList, new DisposeDataListener<SimpleResponse>() {
                        @Override
                        public void onSuccess(SimpleResponse responseObj) {
                            String response = responseObj.getClearJson();
                            LogUtils.v(TAG, "获取证书状态结果：" + response);
                            if (android.text.TextUtils.isEmpty(response)) {//如果返回结果为null，直接不需要同步本地钥匙
                                result[0] = false;
                                synchronized (mutex) {
                                    done[0] = true;
                                    mutex.notifyAll();
                                }
                            }
                            try {
                                Type type = new TypeToken<List<CertStatusBean>>() {
                                }.getType();
                                Gson gson = new GsonBuilder().create();
                                List<CertStatusBean> list = gson.fromJson(response, type);
                                // A status of 1 gives false; an empty list or any other status
                                // gives true; a parse exception gives false.
                                if (list.size() > 0 && 1 == list.get(0).certStatus) {//1：可用
                                    // 服务端告知本地钥匙可用，不需要同步
                                    result[0] = false;
                                } else {
                                    // 服务端告知本地钥匙不可用，需要同步
                                    result[0] = true;
                                }
                            } catch (Exception e) {
                                // 如果json解析错误，也直接不需要同步本地钥匙
                                e.printStackTrace();
                                result[0] = false;
                            }
                            synchronized (mutex) {
                                done[0] = true;
                                mutex.notifyAll();
                            }
                        }

                        @Override
                        public void onFailure(OkHttpException error) {
                            // Only this error code makes a failed request return true; any other
                            // failure returns false.
                            if (error.getErrorCode() == 3100) {
                                // 错误码3100时视为本地钥匙不可用，需要同步
                                result[0] = true;
                            } else {// 其他异常，不需要同步本地钥匙
                                result[0] = false;
                            }
                            synchronized (mutex) {
                                done[0] = true;
                                mutex.notifyAll();
                            }
                        }
                    });
                }
            }).start();
            // The loop re-checks done after every wakeup, so a spurious wakeup does not end the
            // wait early. An interrupt ends the wait, and result[0] is returned as it stands,
            // which is false if no callback has run yet.
            synchronized (mutex) {
                try {
                    while (!done[0]) {
                        mutex.wait();
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            return result[0];
        } else {
            return true;
        }
    }

    /**
     * 判断是不是共享的钥匙
     */
    private boolean isSharedKey(String vin) {
        // A key counts as shared only when its certificate subject contains the marker below.
        // Without certificate info it is treated as the owner's key.
        CertificateInfo info = DKTAHelper.getInstance().getPKICertInfo(vin, 6);
        if (null == info) {
            return false;
        }
        return info.subject.contains("CN=DIGK.FRND");
    }
}
