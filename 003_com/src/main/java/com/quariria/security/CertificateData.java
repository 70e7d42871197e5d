/*
 * Plain mutable record of a certificate's type code, naming strings and encoded bytes.
 */
package com.quariria.security;

public final class CertificateData {

    public int type;
    public String name;
    public String subject;
    public String alias;
    public byte[] certBytes;
}
