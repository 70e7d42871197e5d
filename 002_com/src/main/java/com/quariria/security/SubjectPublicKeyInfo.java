package com.quariria.security;

/**
 * Nested in CertificateInfo.publicKeyInfo. Its string keys are the QUARIRIA_CERT_KEY_PK* and related
 * constants there.
 */
public class SubjectPublicKeyInfo {

    /**
     * Public key algorithm of the certificate bearer.
     */
    public String publicKeyAlgorithm;

    /**
     * Public key of the certificate bearer.
     */
    public byte[] publicKey;

    /**
     * Public key size of the certificate bearer.
     */
    public int publicKeySize;

    /**
     * The ASN1 OID String of the ECC algorithm used by the certificate owner.
     */
    public String asn1OID;

    /**
     * The ECC String of the ECC curve used by the certificate owner.
     */
    public String nistCurve;

}
