package com.quariria.key.components.dependence.analytics2;

import com.quariria.key.components.dependence.dharma.net.DMStrategyGetter;
import com.quariria.key.components.implementation.http.response.bean.StrategyBean;

/**
 * Result slot and lock are shared with DharmaManager.fetchServerStrategy.
 */
final class ServerStrategyTask implements DMStrategyGetter.StrategyCallBack, Runnable {
    private String appId;
    private StrategyBean[] beans;
    private Object lock;

    ServerStrategyTask(String appId, StrategyBean[] beans, Object lock) {
        this.appId = appId;
        this.beans = beans;
        this.lock = lock;
    }

    @Override
    public void run() {
        // The thread that runs this ends once loadStrategy returns; the wait is released only when
        // onStrategyResult is called.
        new DMStrategyGetter().loadStrategy(appId, this);
    }

    @Override
    public void onStrategyResult(StrategyBean strategyBean) {
        // A null strategy is stored as it is, and the caller treats it as having no server
        // strategy.
        beans[0] = strategyBean;
        synchronized (lock) {
            lock.notifyAll();
        }
    }
}
