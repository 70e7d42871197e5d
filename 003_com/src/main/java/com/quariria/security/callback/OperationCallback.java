/*
 * Callback reporting an operation's outcome: success, or failure with an error code.
 */
package com.quariria.security.callback;

import com.quariria.security.exception.ErrorCodeException;

public interface OperationCallback {
    void onSuccess();
    void onError(ErrorCodeException e);
}
