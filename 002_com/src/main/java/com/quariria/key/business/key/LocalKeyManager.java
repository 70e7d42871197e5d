/*
 * Builds a summary of the locally stored key for a VIN, or returns null when no usable key exists.
 * A stored AES digital key takes precedence, and the certificate path runs only when no AES key is
 * stored. Both paths return null outside the key's validity window. Otherwise they fill in the
 * start and end timestamps and set status 4.
 */
package com.quariria.key.business.key;

import android.text.TextUtils;

import com.quariria.key.business.InitBusiness;
import com.quariria.key.business.bean.QuaririaSecureKey;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.security.DKTAHelper;
import com.quariria.key.standard.ta.certificate.CertificateInfo;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

class LocalKeyManager {

    /**
     * Parsed with Locale.US so month abbreviations such as Jan read the same on any device locale.
     * The pattern expects month, day, time, year and zone in that order.
     */
    private static final String DATE_FORMAT = "MMM dd HH:mm:ss yyyy z";

    QuaririaSecureKey queryLocalKey(String vin) {
        //验证是否完成初始化
        if (!InitBusiness.isInitSuccess()) {
            return null;
        }
        if (TextUtils.isEmpty(vin)) {
            return null;
        }
        boolean isStoredAESKey = DKTAHelper.getInstance().isStoredDigitalKey(vin);
        boolean isStoredPKIKey = DKTAHelper.getInstance().isStoredConnectCert(vin);
        if (!isStoredAESKey && !isStoredPKIKey) {
            return null;
        }
        // Only a connect certificate is stored here; its info supplies the validity period and the
        // subject.
        if (!isStoredAESKey) {
            CertificateInfo certificateInfo = DKTAHelper.getInstance().getPKICertInfo(vin, 6);
            if(null == certificateInfo) {
                return null;
            }
            SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT, Locale.US);
            try {
                Date startTime = sdf.parse(certificateInfo.validity.notBefore);
                Date endTime = sdf.parse(certificateInfo.validity.notAfter);
                Date nowTime = new Date();

                // Times equal to the start or the end still pass; only times strictly outside the
                // window return null.
                if (endTime.before(nowTime) || startTime.after(nowTime)) {
                    return null;
                }
                // A subject containing CN=DIGK.FRND gives style 2, otherwise style 1. Certificates
                // carry no key id, so it is set to empty.
                boolean isSharedKey = certificateInfo.subject.contains("CN=DIGK.FRND");
                QuaririaSecureKey quaririaSecureKey = new QuaririaSecureKey();
                quaririaSecureKey.setKeyId("");
                quaririaSecureKey.setStyle(isSharedKey? 2:1);
                quaririaSecureKey.setStatus(4);
                quaririaSecureKey.setStartTimestamp(startTime.getTime());
                quaririaSecureKey.setEndTimestamp(endTime.getTime());
                return quaririaSecureKey;
            } catch (Exception e) {
                // Any parse failure, such as a validity string that does not match DATE_FORMAT, is
                // logged and yields null.
                LogUtils.e(this, "query local key with exception:" + e.toString());
            }
            return null;
        }
        long startTime = DKTAHelper.getInstance().getDigitalKeyStartTime(vin);
        long endTime = DKTAHelper.getInstance().getDigitalKeyEndTime(vin);
        // A zero start or end time is treated as missing.
        if (startTime == 0 || endTime == 0) {
            return null;
        }
        long currentTime = System.currentTimeMillis();
        // The window is inclusive: with start 1000 and end 5000, a current time of 5000 passes and
        // 5001 returns null.
        if (currentTime < startTime || currentTime > endTime) {
            return null;
        }
        //验证钥匙id是否存在
        final String keyId = DKTAHelper.getInstance().getKeyId(vin);
        if (TextUtils.isEmpty(keyId)) {
            return null;
        }
        //验证钥匙类型：1,主钥匙；2,分享钥匙；3：激活钥匙；4：临时分享钥匙
        int digitalKeyStyle = DKTAHelper.getInstance().getKeyStyle(vin);
        // Activation keys are never returned as local keys.
        if (3 == digitalKeyStyle) {
            return null;
        }
        QuaririaSecureKey quaririaSecureKey = new QuaririaSecureKey();
        quaririaSecureKey.setKeyId(keyId);
        quaririaSecureKey.setStyle(digitalKeyStyle);
        quaririaSecureKey.setStatus(4);
        quaririaSecureKey.setStartTimestamp(startTime);
        quaririaSecureKey.setEndTimestamp(endTime);
        return quaririaSecureKey;
    }
}
