/*
 * Delivers an initialization failure to both listeners held by InitBusiness on the main handler,
 * skipping any that is null. The scan listener receives the toVckException form of the error.
 */
package com.quariria.key.business;

import com.quariria.key.exception.QuaririaException;

final class ErrorDispatchTask implements Runnable {

    private InitBusiness initBusiness;

    private QuaririaException error;

    ErrorDispatchTask(InitBusiness businees, QuaririaException e) {
        this.initBusiness = businees;
        this.error = e;
    }

    @Override
    public void run() {
        if (null != initBusiness.callback) {
            initBusiness.callback.onError(error);
        }
        if (null != initBusiness.stoneBusiness) {
            initBusiness.stoneBusiness.onInitFailure(error.toVckException());
        }
    }
}
