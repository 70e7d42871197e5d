/*
 * Mutable bag of identity, certificate and session fields passed to getCertificateInfo and
 * requestCSR.
 */
package com.quariria.security;

public class SecurityInfo {
    public KeyInfo keyInfo;
    public String serialNumber;
    public String vin;
    public String deviceId;
    public String keyId;
    public long timestamp;
    public CertificateData certificate;
    public String challenge;
    public String sessionKey;
    public String token;
    public String nonce;
}
