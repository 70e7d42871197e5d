/*
 * Package-private holder for ephemeralKey, sessionNonce and sessionMac byte arrays, with no logic.
 */
package com.quariria.security;

class EcdhParts {
    public byte[] ephemeralKey;

    public byte[] sessionNonce;

    public byte[] sessionMac;
}
