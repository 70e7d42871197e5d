package com.quariria.key.business.localkey;

import android.text.TextUtils;

import com.quariria.key.business.InitBusiness;
import com.quariria.key.business.bean.QuaririaSecureKey;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.keystore.KeyManager;
import com.quariria.key.security.cert.bean.CertInfo;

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
        boolean hasKeyInfo = KeyManager.getInstance().hasKeyInfo(vin);
        boolean hasCert = KeyManager.getInstance().hasCert(vin);
        if (!hasKeyInfo && !hasCert) {
            return null;
        }

        if (!hasKeyInfo) {
            CertInfo certInfo = KeyManager.getInstance().getCertInfo(vin);
            if (certInfo == null) {
                return null;
            }
            DateFormat df = new SimpleDateFormat("MMM dd HH:mm:ss yyyy z", Locale.US);
            try {
                Date sDate = df.parse(certInfo.validity.notBefore);
                Date eDate = df.parse(certInfo.validity.notAfter);
                Date currentDate = new Date();
                if (eDate.before(currentDate) || sDate.after(currentDate)) {
                    return null;
                }

                boolean isFriendKey = certInfo.subject.contains("CN=DIGK.FRND");
                QuaririaSecureKey secureKey = new QuaririaSecureKey();
                secureKey.setKeyId("");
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
            long start = KeyManager.getInstance().getKeyStartTime(vin);
            long end = KeyManager.getInstance().getKeyEndTime(vin);
            if (start == 0 || end == 0) {
                return null;
            }
            long currentTs = System.currentTimeMillis();
            if (currentTs < start || currentTs > end) {
                return null;
            }
            String keyId = KeyManager.getInstance().getKeyId(vin);
            if (TextUtils.isEmpty(keyId)) {
                return null;
            }
            int style = KeyManager.getInstance().getKeyStyle(vin);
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
