package com.quariria.key.callback;

import com.quariria.key.exception.QuaririaException;

/**
 * Result callback for operations that return no data; a failure arrives as an QuaririaException.
 */
public interface QuaririaCallback {

    void onSuccess();

    void onError(QuaririaException exception);
}
