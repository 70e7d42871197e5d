/*
 * Plain holder of four byte arrays and a size, passed to SecurityEngine.registerSessionInfo.
 */
package com.quariria.security;

public class SessionInfo {

    public byte[] kifd;

    public byte[] kicc;

    public byte[] trnd;

    public byte[] crnd;

    public int sessionSize;

}
