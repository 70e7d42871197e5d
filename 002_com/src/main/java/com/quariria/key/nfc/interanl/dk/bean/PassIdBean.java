package com.quariria.key.nfc.interanl.dk.bean;

import androidx.annotation.Keep;

/**
 * Request body of GetSignRequest: only the key ID of the pass to sign.
 */
@Keep
@SuppressWarnings("WeakerAccess")
public class PassIdBean {
    public String keyId;

    public PassIdBean(String keyId) {
        this.keyId = keyId;
    }
}
