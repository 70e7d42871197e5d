/*
 * Package-private mutable holder for a key pair, an EC public key, a challenge, a nonce and
 * session values. Fields start null and are filled through setters. sessionKey, mac and signature
 * can be set only together through setSessionData, while cipher can also be replaced alone with
 * setCipher. Arrays are stored and returned as the same references, so every holder of one shares
 * and can alter it.
 */
package com.quariria.security;

import java.security.KeyPair;
import java.security.interfaces.ECPublicKey;

class KeyMaterial {
    // 密钥对
    private KeyPair keyPair;
    private ECPublicKey ecPublicKey;
    private byte[] challenge;
    private byte[] nonce;
    private byte[] sessionKey;
    private byte[] cipher;
    private byte[] mac;
    private byte[] signature;

    /**
     * Every getter called before its matching setter returns null.
     */
    KeyMaterial() {
        this.keyPair = null;
        this.ecPublicKey = null;
        this.challenge = null;
        this.nonce = null;
        this.sessionKey = null;
        this.cipher = null;
        this.mac = null;
        this.signature = null;
    }

    public final KeyPair getKeyPair() {
        return this.keyPair;
    }

    public final void setKeyPair(KeyPair keyPair) {
        this.keyPair = keyPair;
    }

    public final ECPublicKey getEcPublicKey() {
        return this.ecPublicKey;
    }

    public final void setEcPublicKey(ECPublicKey ecPublicKey) {
        this.ecPublicKey = ecPublicKey;
    }

    public final byte[] getChallenge() {
        return this.challenge;
    }

    public final void setChallenge(byte[] challenge) {
        this.challenge = challenge;
    }

    public final byte[] getNonce() {
        return this.nonce;
    }

    public final void setNonce(byte[] nonce) {
        this.nonce = nonce;
    }

    public final byte[] getSessionKey() {
        return this.sessionKey;
    }

    public final byte[] getCipher() {
        return this.cipher;
    }

    public final byte[] getMac() {
        return this.mac;
    }

    public final byte[] getSignature() {
        return this.signature;
    }

    /**
     * Overwrites all four session values at once, storing null for any argument passed as null.
     */
    public final void setSessionData(byte[] sessionKey, byte[] cipher, byte[] mac, byte[] signature) {
        this.sessionKey = sessionKey;
        this.cipher = cipher;
        this.mac = mac;
        this.signature = signature;
    }

    public final void setCipher(byte[] cipher) {
        this.cipher = cipher;
    }

}
