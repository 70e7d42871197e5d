/*
 * Counterpart of ErrorDispatchTask: it runs on the main handler and tells the caller's callback
 * and the scan listener that init succeeded, skipping either one when null.
 */
package com.quariria.key.business;

final class SuccessDispatchTask implements Runnable {

    private InitBusiness initBusiness;

    SuccessDispatchTask(InitBusiness businees){
        this.initBusiness = businees;
    }

    @Override
    public void run() {
        if (null != initBusiness.callback) {
            initBusiness.callback.onSuccess();
        }
        if (null != initBusiness.stoneBusiness) {
            initBusiness.stoneBusiness.onInitSuccess();
        }
    }
}
