package com.quariria.security.interpreter;

import java.security.PublicKey;
import java.security.cert.Certificate;

/**
 * Key lookup and ECDSA operations by alias. Lookups return null or false rather than throwing.
 */
public interface KeyProvider {

    /** get certificate
     * @param alias for cert
     * @return certificate if found
     */
    Certificate getCertificate2(String alias);

    /** get public key
     * @param alias for key
     * @return public key if found
     */
    PublicKey getPublicKey2(String alias);

    /** does contains alias
     * @param alias for key
     * @return is contains
     */
    boolean containsAlias2(String alias);

    /**
     * Signs the data with key specified by alias.
     * @param alias alias to private key
     * @param data data need to be signed
     * @return signature result if success otherwise null
     */
    byte[] sign(String alias, byte[] data);

    /**
     * Check the signature.
     * @param alias alias to public cert or private key
     * @param data original data
     * @param signature signature result
     */
    boolean verifySignature(String alias, byte[] data, byte[] signature);

    /**
     * Check the signature.
     * @param publicKey public key
     * @param data original data
     * @param signature signature result
     */
    boolean verify(PublicKey publicKey, byte[] data, byte[] signature);

    /** handler exception
     * @param e exception
     * @param needThrow need throw again
     */
    void handleException(Exception e, boolean needThrow);
}
