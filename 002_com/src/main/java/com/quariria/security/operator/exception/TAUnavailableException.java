/*
 * Signals that the TA can't be used, carrying a fixed default message, a caller's message, or the
 * message of a wrapped exception.
 */
package com.quariria.security.operator.exception;

public class TAUnavailableException extends TAException {

    public TAUnavailableException() {
        super();
        setErrorMessage("ta is unavailable on this phone .");
    }

    public TAUnavailableException(Exception exception) {
        super();
        setErrorMessage(exception.getMessage());
    }

    public TAUnavailableException(String message) {
        super();
        setErrorMessage(message);
    }
}
