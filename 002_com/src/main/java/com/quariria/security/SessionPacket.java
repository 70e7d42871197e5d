/*
 * Package-private holder for three byte arrays: fp, a public key and a signature.
 */
package com.quariria.security;

class SessionPacket {

    public byte[] fp;

    public byte[] pubKey;

    public byte[] sign;

}
