/*
 * Mutable result record holding an integer status, a byte array payload and a message.
 */
package com.quariria.security;

public class OperationResult {
    public int status;
    public byte[] data;
    public String message;
}
