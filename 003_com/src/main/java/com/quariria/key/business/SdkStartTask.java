/*
 * Posted to the main handler after the runtime check passes. It starts the SDK for the configured
 * user and routes the result to installListener, which completes or fails init.
 */
package com.quariria.key.business;

import com.quariria.key.crypto.DKTAHelper;

/**
 * SDK init,结束后,立即调用SDK start
 *
 */
final class SdkStartTask implements Runnable {

    private InitBusiness initBusiness;

    SdkStartTask(InitBusiness business){
        this.initBusiness = business;
    }

    @Override
    public void run() {
        DKTAHelper.getInstance().startSdk(InitBusiness.getContext(), initBusiness.configuration.getUserId(), initBusiness.installListener);
    }
}
