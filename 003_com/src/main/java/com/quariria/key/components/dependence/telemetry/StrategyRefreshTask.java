/*
 * Loads the stored strategy through StrategyCache on its own thread and passes it to
 * StrategyManager.requestLocalStrategy, which waits on the shared lock.
 */
package com.quariria.key.components.dependence.telemetry;

import com.quariria.key.components.dependence.strategystore.StrategyCache;
import com.quariria.key.components.implementation.http.response.bean.StrategyBean;
import com.quariria.key.business.InitBusiness;

final class StrategyRefreshTask implements StrategyCache.StrategyApplier, Runnable {
    private StrategyBean[] beans;
    private Object lock;

    StrategyRefreshTask(StrategyBean[] beans, Object lock) {
        this.beans = beans;
        this.lock = lock;
    }

    @Override
    public final void run() {
        StrategyCache.getInstance().refresh(InitBusiness.getAppContext()).deliverStrategy(this);
    }

    @Override
    public final void onStrategyReady(StrategyBean bean) {
        // A null bean is stored as is; the caller treats null as an invalid local strategy and
        // asks the server instead.
        beans[0] = bean;
        synchronized (lock) {
            lock.notifyAll();
        }
    }
}
