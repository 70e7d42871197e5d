package com.quariria.security;

/**
 * Pairs a result with an int error code, such as the byte[][] list returned by getAttestation.
 */
public class QuaririaReturnValue<T> {

    /**
     * return value.
     */
    public T value;

    /**
     * return error code.
     */
    public int code;
}
