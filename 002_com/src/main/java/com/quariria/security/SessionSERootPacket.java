/*
 * Package-private holder for a signature and two public keys as byte arrays.
 */
package com.quariria.security;

class SessionSERootPacket {

    public byte[] sign;

    public byte[] pubKey1;

    public byte[] pubKey2;
}
