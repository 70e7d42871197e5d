package com.quariria.key.components.dependence.okhttp.exception;

/**
 * The failure a DisposeDataListener receives: the server's result code and message, or the
 * callback's own network (4000) / JSON (3003) code with its message.
 */
public class OkHttpException extends Exception {

    private int errorCode;
    private String errorMessage;

    public OkHttpException(int errorCode, String errorMessage) {
        // Passing the message to super makes getMessage() return the same text as
        // getErrorMessage().
        super(errorMessage);
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
