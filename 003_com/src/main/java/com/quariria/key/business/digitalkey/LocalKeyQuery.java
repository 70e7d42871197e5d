/*
 * Builds a QuaririaSecureKey snapshot for a vin from what DKTAHelper holds locally, returning null
 * whenever the SDK is not initialized or no usable key exists. A stored key takes precedence, and
 * its own start, end, id and style are used. With only a certificate, the certificate's validity
 * window and subject marker supply the times and style, and the key id is left empty.
 */
package com.quariria.key.business.digitalkey;

import android.text.TextUtils;

import com.quariria.key.business.InitBusiness;
import com.quariria.key.business.bean.QuaririaSecureKey;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.crypto.DKTAHelper;
import com.quariria.key.model.cert.TaInfo;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

final class LocalKeyQuery {

    final QuaririaSecureKey buildSecureKey(String vin) {
        QuaririaSecureKey key;
        if (!InitBusiness.isInitialized()) {
            return null;
        }
        if (TextUtils.isEmpty(vin)) {
            return null;
        }
        //检查钥匙
        boolean hasKey = DKTAHelper.getInstance().hasKey(vin);
        boolean hasCert = DKTAHelper.getInstance().hasValidCertificates(vin);
        // Null is returned only when both a key and a valid certificate are missing; either one
        // alone is enough to continue.
        if (!hasKey
                && !hasCert) {
            return null;
        }
        if (!hasKey) {
            TaInfo taInfo = DKTAHelper.getInstance().getCertificateInfo(vin);
            if (taInfo == null) {
                return null;
            }

            SimpleDateFormat simpleDateformat = new SimpleDateFormat("MMM dd HH:mm:ss yyyy z", Locale.US);
            try {
                Date startDate = simpleDateformat.parse(taInfo.status.startTime);
                Date endDate = simpleDateformat.parse(taInfo.status.endTime);
                Date currentData = new Date();
                // A certificate outside its window in either direction gives null, so, unlike in
                // getKeyStatus, an owner certificate that has not started yet is rejected too.
                if (endDate.before(currentData) || startDate.after(currentData)) {
                    return null;
                } else {
                    // This is the same subject marker that KeyValidityChecker.isSharedKey checks:
                    // owner certificates get style 1 and shared ones get style 2.
                    boolean isOwnerKey = !taInfo.vehicleVin.contains("CN=DIGK.FRND");
                    key = new QuaririaSecureKey();
                    key.setKeyId("");
                    key.setStyle(isOwnerKey ? 1 : 2);
                    // Both paths report status 4 for any key they return.
                    key.setStatus(4);
                    key.setStartTimestamp(startDate.getTime());
                    key.setEndTimestamp(endDate.getTime());
                    return key;
                }

            } catch (Exception e) {
                LogUtils.e(this, "query local key with exception:" + e.toString());
                return null;
            }
        } else {
            long startTime = DKTAHelper.getInstance().getKeyStartTime(vin);
            long endTime = DKTAHelper.getInstance().getKeyEndTime(vin);
            // A zero start or end time counts as missing and gives null.
            if (startTime == 0
                    || endTime == 0) {
                return null;
            }
            long currentTime = System.currentTimeMillis();
            // Both bounds are inclusive, so a current time exactly equal to the start or end still
            // yields a key.
            if (currentTime < startTime
                    || currentTime > endTime) {
                return null;
            }
            String keyId = DKTAHelper.getInstance().getKeyId(vin);
            if (TextUtils.isEmpty(keyId)) {
                return null;
            }
            int keyStyle = DKTAHelper.getInstance().getKeyStyle2(vin);
            // A stored key with style 3 is never returned.
            if (3
                    == keyStyle) {
                return null;
            }
            key = new QuaririaSecureKey();
            key.setKeyId(keyId);
            key.setStyle(keyStyle);
            key.setStatus(4);
            key.setStartTimestamp(startTime);
            key.setEndTimestamp(endTime);
            return key;
        }
    }
}
