/*
 * Mutable holder pairing a success flag with the exception that describes a failure. Until set,
 * the flag is false and the error is null.
 */
package com.quariria.key.business.operation;

import com.quariria.key.exception.QuaririaException;

public final class OperationResult {
    private boolean succeeded;
    private QuaririaException error;

    public final boolean isSucceeded() {
        return succeeded;
    }

    public final void setSucceeded(boolean succeeded) {
        this.succeeded = succeeded;
    }

    public final QuaririaException getError() {
        return error;
    }

    public final void setError(QuaririaException error) {
        this.error = error;
    }
}
