/*
 * Mutable holder for one command outcome: a success flag and, when set, the exception describing a
 * failure.
 */
package com.quariria.key.business.result;

import com.quariria.key.exception.QuaririaException;

public final class CommandResult {

    /**
     * False until set.
     */
    private boolean succeeded;

    private QuaririaException exception;

    public final boolean getSucceeded() {
        return this.succeeded;
    }

    public final void setSucceeded(final boolean succeeded) {
        this.succeeded = succeeded;
    }

    public final QuaririaException getException() {
        return this.exception;
    }

    public final void setException(final QuaririaException exception) {
        this.exception = exception;
    }
}
