/*
 * Initializes StrategyManager on its own thread once init is ready. It uses the configuration's
 * user id, mobile and app id, but takes the device id cached in AccountCache, which holds the
 * derived id when none was configured.
 */
package com.quariria.key.business;

import com.quariria.key.cache.AccountCache;
import com.quariria.key.components.dependence.telemetry.StrategyManager;

final class StrategyInitTask implements Runnable {

    private InitBusiness initBusiness;

    StrategyInitTask(InitBusiness businees){
        this.initBusiness = businees;
    }

    @Override
    public void run() {
        StrategyManager.getInstance().init(initBusiness.configuration.getUserId(),
                initBusiness.configuration.getMobile(),
                initBusiness.configuration.getAppId(),
                AccountCache.getInstance().getDeviceId());
    }
}
