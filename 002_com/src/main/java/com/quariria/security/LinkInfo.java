/*
 * Package-private, mutable holder for the key material of one secure link. It keeps the local key
 * pair, the peer's EC public key, the ECDH secret, shared info, and the session AES key with
 * separate encrypt and decrypt IVs plus an HMAC key. Every field starts null until it is set.
 */
package com.quariria.security;

import java.security.KeyPair;
import java.security.interfaces.ECPublicKey;

class LinkInfo {

    private KeyPair mLocalKeyPair = null;

    private ECPublicKey mRemotePublicKey = null;

    private byte[] mECDHSecret = null;

    private byte[] mShareInfo = null;

    private byte[] mAESKey = null;

    private byte[] mAESEnvIV = null;

    private byte[] mAESDecIV = null;

    private byte[] mHMacKey = null;

    public KeyPair getLocalKeyPair() {
        return mLocalKeyPair;
    }

    public void setLocalKeyPair(KeyPair keyPair) {
        this.mLocalKeyPair = keyPair;
    }

    public ECPublicKey getRemotePublicKey() {
        return mRemotePublicKey;
    }

    public void setRemotePublicKey(ECPublicKey publicKey) {
        this.mRemotePublicKey = publicKey;
    }

    public byte[] getECDHSecret() {
        return mECDHSecret;
    }

    public void setECDHSecret(byte[] secret) {
        this.mECDHSecret = secret;
    }

    public byte[] getShareInfo() {
        return mShareInfo;
    }

    public void setShareInfo(byte[] info) {
        this.mShareInfo = info;
    }

    public byte[] getAESKey() {
        return mAESKey;
    }

    public byte[] getAESEncryptIV() {
        return mAESEnvIV;
    }

    public byte[] getAESDecryptIV() { return mAESDecIV; }

    public byte[] getHMacKey() { return mHMacKey; }

    /**
     * Replaces all four session values at once. The arrays are stored by reference, not copied, so
     * later changes the caller makes to them show here.
     */
    public void setSessionKey(byte[] key, byte[] encIV, byte[] decIV, byte[] hmacKey) {
        mAESKey = key;
        mAESEnvIV = encIV;
        mAESDecIV = decIV;
        mHMacKey = hmacKey;
    }

    /**
     * Replaces only the encrypt IV; the decrypt IV and the keys stay as setSessionKey left them.
     */
    public void setEncryptIv(byte[] iv) {
        mAESEnvIV = iv;
    }

}
