/*
 * Builds a QuaririaSecureKey from what key storage holds for a VIN. It returns null when
 * initialisation has not succeeded, when nothing is stored, or when the stored key is outside its
 * validity window. A stored digital key takes priority, and its start and end times, key id and
 * style are copied. Only when there is a cert but no digital key is the key built from the cert's
 * dates, with an empty key id and a style chosen from the subject marker.
 */
package com.quariria.key.business.localkey;

import android.text.TextUtils;

import com.quariria.key.business.InitBusiness;
import com.quariria.key.business.bean.QuaririaSecureKey;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.security.DKTAHelper;
import com.quariria.key.standard.ta.certificate.CertificateInfo;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

final class LocalKeyQuery {

    final QuaririaSecureKey buildLocalKey(String vin) {
        if (!InitBusiness.isInitSuccess()) {
            return null;
        }
        if (TextUtils.isEmpty(vin)) {
            return null;
        }
        boolean hasKeyInfo = DKTAHelper.getInstance().isStoredDigitalKey(vin);
        boolean hasCert = DKTAHelper.getInstance().isStoredConnectCert(vin);
        // With neither a digital key nor a cert stored, there is nothing to build.
        if (!hasKeyInfo && !hasCert) {
            return null;
        }

        if (!hasKeyInfo) {
            CertificateInfo certInfo = DKTAHelper.getInstance().getPKICertInfo(vin, 6);
            if (certInfo == null) {
                return null;
            }
            DateFormat df = new SimpleDateFormat("MMM dd HH:mm:ss yyyy z", Locale.US);
            try {
                Date sDate = df.parse(certInfo.validity.notBefore);
                Date eDate = df.parse(certInfo.validity.notAfter);
                Date currentDate = new Date();
                // The window includes both ends: a cert whose end time equals the current time is
                // still accepted.
                if (eDate.before(currentDate) || sDate.after(currentDate)) {
                    return null;
                }

                boolean isFriendKey = certInfo.subject.contains("CN=DIGK.FRND");
                QuaririaSecureKey secureKey = new QuaririaSecureKey();
                secureKey.setKeyId("");
                // A subject containing the friend marker gives style 2, and any other subject
                // gives 1.
                secureKey.setStyle(isFriendKey ? 2 : 1);
                secureKey.setStatus(4);
                secureKey.setStartTimestamp(sDate.getTime());
                secureKey.setEndTimestamp(eDate.getTime());

                return secureKey;
            } catch (Exception e) {
                LogUtils.e(this, "query local key with exception:" + e.toString());
                return null;
            }
        } else {
            long start = DKTAHelper.getInstance().getDigitalKeyStartTime(vin);
            long end = DKTAHelper.getInstance().getDigitalKeyEndTime(vin);
            // A start or end time of zero is treated as missing data.
            if (start == 0 || end == 0) {
                return null;
            }
            long currentTs = System.currentTimeMillis();
            // For example, with start 1000 and end 5000, any current time from 1000 to 5000
            // inclusive passes.
            if (currentTs < start || currentTs > end) {
                return null;
            }
            String keyId = DKTAHelper.getInstance().getKeyId(vin);
            if (TextUtils.isEmpty(keyId)) {
                return null;
            }
            int style = DKTAHelper.getInstance().getKeyStyle(vin);
            // A stored style of 3 yields no key.
            if (3 == style) {
                return null;
            }
            QuaririaSecureKey secureKey = new QuaririaSecureKey();
            secureKey.setKeyId(keyId);
            secureKey.setStyle(style);
            secureKey.setStatus(4);
            secureKey.setStartTimestamp(start);
            secureKey.setEndTimestamp(end);

            return secureKey;
        }
    }
}
