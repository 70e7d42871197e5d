/*
 * Both constructors leave the inherited error code at 9800, the byte one included.
 */
package com.quariria.security.exception;

public final class StatusException extends ErrorCodeException {
    public StatusException(){}
    public StatusException(byte b){}
}
