/*
 * Read-only pair with no setters, so token and keyId stay null until a reflective parser fills
 * them.
 */
package com.quariria.key.nfc.interanl.dk.bean;

import androidx.annotation.Keep;

/**
 * 删除Nfc钥匙所需的token和钥匙ID.
 */
@Keep
public class DeleteNfcKeyBean {
    /**
     * 删除token
     */
    private String token;
    /**
     * 钥匙ID
     */
    private String keyId;

    public String getToken() {
        return token;
    }

    public String getKeyId() {
        return keyId;
    }
}
