/*
 * Groups certificate, public key and signature bytes in public mutable fields.
 */
package com.quariria.security;

class CertBundle {
    public byte[] certificate;

    public byte[] publicKey;

    public byte[] signature;
}
