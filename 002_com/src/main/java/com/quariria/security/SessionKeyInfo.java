/*
 * Package-private holder for an encryption key, an IV and an HMAC key.
 */
package com.quariria.security;

class SessionKeyInfo {

    public byte[] encKey;

    public byte[] iv;

    public byte[] hmacKey;

}
