/*
 * Mutable record of iv, keyData, ciphertext and tag bytes passed to registerSessionInfo.
 */
package com.quariria.security;

public class RegisterSessionInfo {
    public byte[] iv;
    public byte[] keyData;
    public byte[] ciphertext;
    public byte[] tag;
}
