package com.quariria.security.operator.keystore;

import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.Certificate;

/**
 * The shown implementations never throw from these methods: a missing alias, a collected keystore
 * reference or a keystore error yields null or false. Signing and verification use
 * SHA256withECDSA, so keys must be EC keys, and verify must receive exactly the bytes that were
 * signed.
 */
public interface QuaririaKey {
    /**
     * check if an alias exists in the keyStore
     *
     * @param alias - key alias
     * @return true or false
     */
    boolean hasAlias(String alias);

    /**
     * get a certificate from keyStore
     *
     * @param alias - key alias
     * @return certificate
     */
    Certificate getCertificate(String alias);

    /**
     * get a private key from keystore
     *
     * @param alias - key alias
     * @return PrivateKey
     */
    PrivateKey getPrivateKey(String alias);

    /**
     * get public key from private key
     *
     * @param alias - key alias
     * @return - PublicKey
     */
    PublicKey getPublicKeyByPrivateKey(String alias);

    /**
     * get public key from certificate
     *
     * @param cerAlias - cer alias
     * @return PublicKey
     */
    PublicKey getPublicKeyByCert(String cerAlias);

    /**
     * sign using ECDSA
     *
     * @param privateKeyAlias - private key alias
     * @param bytes           - source bytes to be signed
     * @return sign bytes
     */
    byte[] signWithECDSA(String privateKeyAlias, byte[] bytes);

    /**
     * verify using ECDSA
     *
     * @param cerAlias - certificate alias
     * @param bytes    - source bytes
     * @param sign     - sign bytes
     * @return the truth of verify
     */
    boolean verifyWithECDSA(String cerAlias, byte[] bytes, byte[] sign);

    /**
     * verify using ECDSA
     *
     * @param publicKey - public key
     * @param bytes     - source bytes
     * @param sign      - sign bytes
     * @return the truth of verify
     */
    boolean verifyWithECDSA(PublicKey publicKey, byte[] bytes, byte[] sign);

    /**
     * sign using ECDSA
     *
     * @param privateKey - private key
     * @param bytes      - source bytes to be signed
     * @return sign bytes
     */
    byte[] signWithECDSA(PrivateKey privateKey, byte[] bytes);

    /**
     * log encounter exception
     *
     * @param e          the exception
     * @param showDetail whether print the exception details to output
     */
    void logKeyException(Exception e, boolean showDetail);
}
