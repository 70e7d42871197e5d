package com.quariria.key.compat.stone.callback;

import com.quariria.key.compat.stone.business.exception.BusinessException;

/**
 * Callback told when an operation starts and then given its outcome.
 */
public interface StatusCallback {
    void onStart();
    void onResult(BusinessException result);
}
