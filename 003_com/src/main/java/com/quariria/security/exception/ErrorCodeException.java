package com.quariria.security.exception;

public class ErrorCodeException extends Exception {
    /**
     * Default code used by the no-argument constructor; only the byte constructor changes it.
     */
    private int   errorCode = 9800;

    public ErrorCodeException(){}

    /**
     * Creates an exception with error code -1; the argument's value is ignored.
     */
    public ErrorCodeException(byte b){
        errorCode = -1;
    }

    public final int getErrorCode() {
        return errorCode;
    }
}
