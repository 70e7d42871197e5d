/*
 * Decides whether a vehicle's locally stored digital-key certificate can be used, reading
 * certificate info from DKTAHelper by vin. getKeyStatus combines local presence, the shared-key
 * offline usage counter and the certificate's validity window into a numeric status. isRenewalDue
 * flags owner certificates within 7 days of expiry. checkCertStatus blocks the caller until a
 * background request reports the server-side certificate state. isSharedKey, also used by
 * CertUpdateCallback, tells owner and shared keys apart by a marker in the certificate subject.
 */
package com.quariria.key.business.digitalkey;

import com.quariria.key.business.bean.QuaririaVehicleProperty;
import com.quariria.key.business.vehicle.OfflineUsageCounter;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.config.SDKConfigManager;
import com.quariria.key.crypto.DKTAHelper;
import com.quariria.key.model.cert.TaInfo;
import com.quariria.key.util.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class KeyValidityChecker extends KeyManagerBase {

    final static String TAG = KeyValidityChecker.class.getSimpleName();


    /**
     * <p>功能描述: 获取钥匙状态<br/>
     *
     * @param vehicleProperty 车辆信息
     */
    public static int getKeyStatus(QuaririaVehicleProperty vehicleProperty) {
        String vin = vehicleProperty.getVin();
        boolean localVaildProvisioned = DKTAHelper.getInstance().hasValidCertificates(vin);
        LogUtils.d(KeyValidityChecker.class, "本地是否存储了钥匙:" + localVaildProvisioned);
        // Returns 0 when the key is usable, 2012 only for a shared key whose start time is still
        // in the future, and 1 in every other case, including a missing certificate or a date
        // parse error.
        if (!localVaildProvisioned) {
            return 1;
        }
        boolean isOwner = !isSharedKey(vin);
        LogUtils.d(KeyValidityChecker.class, "是否是车主:" + isOwner);
        if (!isOwner) {
            //非车主，使用次数
            int keySharedTimes = OfflineUsageCounter.create(vin).getCount();

            // The stored count is capped at the configured limit unless that limit is 50. For
            // example, with limit 10 and a stored count of 30, the count becomes 10 and is saved.
            if (SDKConfigManager.getOfflineUsageTime() != 50
                    && keySharedTimes >= SDKConfigManager.getOfflineUsageTime()
            ) {
                keySharedTimes = SDKConfigManager.getOfflineUsageTime();
                OfflineUsageCounter.create(vin)
                        .setCount(SDKConfigManager.getOfflineUsageTime())
                        .save();
            }

            LogUtils.d(KeyValidityChecker.class, "OfflineUsageCache Times:" + keySharedTimes);
            // A shared key with no offline uses left, zero or negative, is treated as unusable.
            if (keySharedTimes <= 0) {
                LogUtils.d(KeyValidityChecker.class, "73....onlineKeyStatus:");
                return 1;
            }
        }

        //获得有效期，判断是否是有效的
        TaInfo taInfo = DKTAHelper.getInstance().getCertificateInfo(vin);
        if (taInfo == null) {
            return 1;
        }
        // The certificate dates are parsed in US English with this pattern, and any parse failure
        // ends in the catch, which returns 1.
        SimpleDateFormat simpleDateformat = new SimpleDateFormat("MMM dd HH:mm:ss yyyy z", Locale.US);
        try {
            Date startDate = simpleDateformat.parse(taInfo.status.startTime);
            Date endDate = simpleDateformat.parse(taInfo.status.endTime);
            Date currentData = new Date();
            LogUtils.d(TAG, "检查钥匙有效期：" + (isOwner ? "车主" : "非车主") +
                    "_开始时间：" + startDate +
                    "_结束时间：" + endDate +
                    "_当前时间：" + currentData);
            if (isOwner) {
                // For an owner only the end date is checked, so a certificate that has not started
                // yet still gives 0.
                return endDate.after(currentData) ? 0 : 1;
            } else {
                if (endDate.before(currentData)) {
                    return 1;
                } else if (startDate.after(currentData)) {
                    return 2012;
                } else {
                    return 0;
                }
            }
        } catch (Exception e) {
            LogUtils.d(TAG, "证书日期解析失败，需要更新证书...,失败原因：message == " + e.getMessage() + "cause ==== " + e.getCause());
            return 1;
        }

    }

    /**
     * <p>功能描述: 是否7天有效期</p>
     */
    public static boolean isRenewalDue(QuaririaVehicleProperty vehicleProperty) {

        String vin = vehicleProperty.getVin();

        TaInfo taInfo = DKTAHelper.getInstance().getCertificateInfo(vin);
        if (taInfo == null) {
            return true;
        }
        boolean isOwner = !isSharedKey(vin);

        SimpleDateFormat simpleDateformat = new SimpleDateFormat("MMM dd HH:mm:ss yyyy z", Locale.US);
        try {
            Date startDate = simpleDateformat.parse(taInfo.status.startTime);
            Date endDate = simpleDateformat.parse(taInfo.status.endTime);
            Date currentData = new Date();
            LogUtils.d(TAG, "检查钥匙有效期：" + (isOwner ? "车主" : "非车主") +
                    "_开始时间：" + startDate +
                    "_结束时间：" + endDate +
                    "_当前时间：" + currentData);

            // This is 7 days in milliseconds. For example, a certificate ending on day 30 is due
            // for renewal from day 23 onward.
            long threeDay = 7 * 24 * 60 * 60 * 1000L;
            long expTime = endDate.getTime() - threeDay;

            // Shared keys are never due once the dates parse. A missing certificate or a parse
            // failure is always due.
            if (isOwner) {
                if (new Date().getTime() >= expTime) {
                    return true;
                }
            } else {
                return false;
            }

        } catch (Exception e) {
            return true;

        }
        return false;

    }

    /**
     * 查询证书状态
     * @return true，CRL校验成功，false，CRL校验失败
     */
    public final boolean checkCertStatus(String vin) {
        TaInfo taInfo = DKTAHelper.getInstance().getCertificateInfo(vin);
        // With no certificate or no serial number, no request is made and the check passes.
        if (taInfo == null || !TextUtils.isNotEmpty(taInfo.serialNumber)) { //证书不存在时，直接返回true
            return true;
        }
        final Object lock = new Object();
        final boolean[] result = new boolean[1];
        Thread requestThread = new Thread(new CertStateRequest(taInfo, result, lock));
        // The thread is started while the lock is held, so the listener's notifyAll blocks until
        // this thread has entered wait and released the lock.
        synchronized (lock) {
            requestThread.start();
            try {
                lock.wait();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        // If the wait is interrupted, whatever result[0] holds is returned, which is false unless
        // the listener has already written it.
        return result[0];
    }

    // 证书包含 CN=DIGK.FRND 时为分享钥匙
    static boolean isSharedKey(String vin) {
        TaInfo taInfo = DKTAHelper.getInstance().getCertificateInfo(vin);
        if (taInfo == null) {
            return false;
        }
        // The vehicleVin field holds the certificate subject; this marker is the one LocalKeyQuery
        // uses to pick style 2.
        return taInfo.vehicleVin.contains("CN=DIGK.FRND");
    }

}
