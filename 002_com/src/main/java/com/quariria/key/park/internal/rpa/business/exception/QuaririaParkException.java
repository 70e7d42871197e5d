package com.quariria.key.park.internal.rpa.business.exception;

import com.quariria.key.exception.QuaririaException;

/**
 * A QuaririaException that carries a QuaririaParkErrorCode code with its description.
 */
public class QuaririaParkException extends QuaririaException {

    public QuaririaParkException(int errorCode) {
        super(errorCode, QuaririaParkErrorCode.getErrorCodeDes(errorCode));
    }

    /**
     * Code 0 is QUARIRIA_PARK_OK; an unknown code gets an empty message.
     */
    public static QuaririaParkException toQuaririaException(int errorCode) {
        return new QuaririaParkException(errorCode);
    }
}
