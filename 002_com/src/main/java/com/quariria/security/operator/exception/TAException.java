package com.quariria.security.operator.exception;

/**
 * 安全组件TA的异常：错误码和错误说明.
 */
public class TAException extends Exception {

    private int errorCode = -1;
    private String errorMessage;

    public TAException() {
        super();
    }

    public TAException(int errorCode) {
        super();
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    @Override
    public String getMessage() {
        return null == errorMessage ? super.getMessage() : errorMessage;
    }
}
