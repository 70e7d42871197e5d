package com.quariria.key.nfc.interanl.wallet.quariria.vivo.business.bean;

import androidx.annotation.Keep;

/**
 * 服务端返回的业务ID; the wallets take it as the key ID.
 */
@Keep
public class BusinessBean {
    private String keyId;

    /**
     * Null when the server reply lacks keyId.
     */
    public String getKeyId() {
        return keyId;
    }
}
