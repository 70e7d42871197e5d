/*
 * Requests a fresh token on its own thread after an offline start. It builds the request from the
 * shared configuration and hands the reply to TokenRefreshListener.
 */
package com.quariria.key.business;

import com.quariria.key.components.implementation.http.RequestCenter;
import com.quariria.key.components.implementation.http.request.TokenRequest;

/**
 * 后台更新authorization
 *
 */
final class BackgroundTokenRefreshTask implements Runnable {

    private InitBusiness initBusiness;

    BackgroundTokenRefreshTask(InitBusiness businees){
        this.initBusiness = businees;
    }

    @Override
    public void run() {
        TokenRequest request = InitBusiness.buildTokenRequest(initBusiness.configuration);
        RequestCenter.requestTokenData(request,new TokenRefreshListener());
    }
}
