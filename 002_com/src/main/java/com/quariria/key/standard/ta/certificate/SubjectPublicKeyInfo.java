/*
 * Groups a certificate's public key bytes with their algorithm, curve OID, curve name and size.
 */
package com.quariria.key.standard.ta.certificate;

public class SubjectPublicKeyInfo {
    public String publicKeyAlgorithm;
    public byte[]  publicKey;
    public String  asn1OID;
    public String nistCurve;
    public int     publicKeySize;
}
