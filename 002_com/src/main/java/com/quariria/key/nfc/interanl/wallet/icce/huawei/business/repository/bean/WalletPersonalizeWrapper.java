/*
 * Gson target for the personalize reply string: a certificate, a signature and a response body of
 * string fields, mapped by field name.
 */
package com.quariria.key.nfc.interanl.wallet.icce.huawei.business.repository.bean;

import androidx.annotation.Keep;

@Keep
public class WalletPersonalizeWrapper {
    public CertificateBean certificate;
    public String signature;
    public ResponseBody responseBody;

    @Keep
    public static class CertificateBean {
        public String type;
        public String signature;
        public String publicKey;
    }

    @Keep
    public static class ResponseBody {
        public String userDeviceId;
        public String personalizeCert;
        public String personalizeCertType;
        public String passTypeIdentifier;
        public String transPublicKey;
        public String personalizePublicKey;
        public String passVersion;
        public String cardSEId;
        public String serialNumber;
        public String transId;
        public String token;
    }
}
