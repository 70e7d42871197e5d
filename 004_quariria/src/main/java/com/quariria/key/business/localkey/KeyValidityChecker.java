/*
 * Decides from the locally stored certificate whether a key can be used, must be downloaded again,
 * or needs renewal, and can also ask the server whether the cert is still valid. checkKeyStatus
 * and isRenewalNeeded parse the cert's notBefore and notAfter strings with a US-locale format and
 * compare them with the current time, treating owner and shared keys differently. isSharedKey
 * tells the two apart by a marker in the cert subject. fetchCertStatus blocks the calling thread
 * on a lock until a background CertStateTask and its listener write the online verdict.
 */
package com.quariria.key.business.localkey;

import com.quariria.key.business.bean.QuaririaVehicleProperty;
import com.quariria.key.business.offline.OfflineUsageCache;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.config.SDKConfigManager;
import com.quariria.key.keystore.KeyManager;
import com.quariria.key.security.cert.bean.CertInfo;
import com.quariria.key.util.TextUtils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** key validity checker 钥匙有效性检测 */
public class KeyValidityChecker extends BaseKeyBusiness {
    /**
     * CertStateListener also uses this as its log tag.
     */
    static final String TAG = KeyValidityChecker.class.getSimpleName();

    /**
     * Check key status. 先本地读取证书，判断证书有效期，分别处理车主证书及用户证书
     *
     * @param key key info. 钥匙信息
     * @return Key status. 0-Key正常可以使用，1-重新下载Key，2012-钥匙尚未到生效时间
     */
    public static int checkKeyStatus(QuaririaVehicleProperty key) {
        String vin = key.getVin();
        boolean hasKey = KeyManager.getInstance().hasCert(vin);
        LogUtils.d(KeyValidityChecker.class, "本地是否存储了钥匙:" + hasKey);

        // Without a stored cert for this VIN, the key must be downloaded again.
        if (!hasKey) {
            return 1;
        }

        boolean isOwner = !isSharedKey(vin);
        LogUtils.d(KeyValidityChecker.class, "是否是车主:" + isOwner);

        // 查询用户离线使用次数
        if (!isOwner) {
            // Shared keys are also limited by a counter of remaining offline uses. A counter at or
            // below zero forces a re-download before any dates are checked.
            int mLeftTimes = OfflineUsageCache.getInstance(vin).getLeftTimes();
            // When the configured maximum is not 50, a stored counter at or above it is clamped to
            // the maximum and saved. For example, with a maximum of 20 and 35 left, the value 20
            // is stored and used.
            if (SDKConfigManager.getOfflineUsageTime() != 50) {
                if (mLeftTimes >= SDKConfigManager.getOfflineUsageTime()) {
                    // 剩余次数不超过当前配置的最大可离线次数
                    mLeftTimes = SDKConfigManager.getOfflineUsageTime();
                    OfflineUsageCache.getInstance(vin)
                            .setLeftTimes(SDKConfigManager.getOfflineUsageTime())
                            .save();
                }
            }
            LogUtils.d(KeyValidityChecker.class, "OfflineUsageCache Times:" + mLeftTimes);
            if (mLeftTimes <= 0) {
                LogUtils.d(KeyValidityChecker.class, "73...." + "onlineKeyStatus:");
                return 1;
            }
        }

        CertInfo certInfo = KeyManager.getInstance().getCertInfo(vin);
        if (certInfo == null) {
            return 1;
        }

        // Locale.US keeps month abbreviations such as "Jun" parseable whatever the device locale
        // is.
        DateFormat df = new SimpleDateFormat(
                "MMM dd HH:mm:ss yyyy z",
                Locale.US); //time string with "Jun 01 12:00:00 2015 UTC"
        try {
            Date sDate = df.parse(certInfo.validity.notBefore);
            Date eDate = df.parse(certInfo.validity.notAfter);
            Date currentDate = new Date();

            LogUtils.d(
                    TAG,
                    "检查钥匙有效期："
                            + (isOwner ? "车主" : "非车主")
                            + "_开始时间："
                            + sDate
                            + "_结束时间："
                            + eDate
                            + "_当前时间："
                            + currentDate);

            // Owners only need an unexpired cert, so a cert that has not started yet still returns
            // 0 for them.
            if (isOwner) {
                if (eDate.after(currentDate)) {
                    return 0;
                }
                return 1;
            } else {
                // Shared keys also check the start: an expired cert gives 1, a cert not yet
                // started gives 2012, and otherwise the result is 0.
                if (eDate.before(currentDate)) {
                    return 1;
                }
                if (sDate.after(currentDate)) {
                    return 2012;
                }
                return 0;
            }
        } catch (Exception e) {
            LogUtils.d(
                    TAG, "证书日期解析失败，需要更新证书...,失败原因：message == " + e.getMessage() + "cause ==== " + e.getCause());
        }

        // Reached only when something in the try block throws, for example a date string that does
        // not match the format.
        return 1;
    }

    /**
     * 车主证书在到期前7天内需要续期；无证书或日期解析失败时同样返回true
     */
    public static boolean isRenewalNeeded(QuaririaVehicleProperty key) {
        String currentVin = key.getVin();
        CertInfo certInfo = KeyManager.getInstance().getCertInfo(currentVin);
        // A VIN with no stored cert counts as needing renewal.
        if (certInfo == null) {
            return true;
        }
        boolean isOwner = !isSharedKey(currentVin);
        DateFormat df = new SimpleDateFormat("MMM dd HH:mm:ss yyyy z", Locale.US);
        try {
            Date sDate = df.parse(certInfo.validity.notBefore);
            Date eDate = df.parse(certInfo.validity.notAfter);
            Date currentDate = new Date();

            LogUtils.d(
                    TAG,
                    "检查钥匙有效期："
                            + (isOwner ? "车主" : "非车主")
                            + "_开始时间："
                            + sDate
                            + "_结束时间："
                            + eDate
                            + "_当前时间："
                            + currentDate);

            // 到期前7天
            long acceptableExpirationTime = eDate.getTime() - 604800000L;
            // Shared keys never need renewal here, but their dates are still parsed, so an
            // unparseable date returns true. The offset 604800000 ms is 7 × 24 × 3600 × 1000,
            // which is one week. With an end time T, renewal is due from T minus one week onward,
            // including after T.
            if (!isOwner) {
                return false;
            }
            return new Date().getTime() >= acceptableExpirationTime;
        } catch (Exception e) {
            return true;
        }
    }

    /**
     * Check the certificate status online. 同步在线查询当前Key证书状态，返回证书是否仍然有效
     *
     * @param currentVin Vin
     */
    public final boolean fetchCertStatus(String currentVin) {
        CertInfo certInfo = KeyManager.getInstance().getCertInfo(currentVin);
        // With no stored cert or cert id there is nothing to query, and the key is reported valid.
        if (certInfo != null && TextUtils.isNotEmpty(certInfo.certId)) {
            final Object lock = new Object();
            final boolean[] result = new boolean[1];
            CertStateTask task = new CertStateTask(certInfo, result, lock);
            // The lock is taken before the thread starts, so the listener cannot enter its
            // synchronized notifyAll block until wait() has released the lock.
            synchronized (lock) {
                new Thread(task).start();
                try {
                    // If the wait is interrupted, result[0] is read as it stands, which is false
                    // unless the listener already set it.
                    lock.wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            return result[0];
        }
        return true;
    }

    /** 证书主题中带有好友标识的为分享钥匙 */
    static boolean isSharedKey(String vin) {
        CertInfo certInfo = KeyManager.getInstance().getCertInfo(vin);
        // A VIN with no stored cert is reported as not shared.
        if (certInfo == null) {
            return false;
        }
        return certInfo.subject.contains("CN=DIGK.FRND");
    }
}
