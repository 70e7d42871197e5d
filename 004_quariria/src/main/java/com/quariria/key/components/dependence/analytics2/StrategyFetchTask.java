/*
 * Reads the cached strategy on the thread that DharmaManager.fetchLocalStrategy starts. It
 * initialises DMStrategyCache with the app context and then reads the cache. The callback passes
 * the result back through the shared one-slot array and wakes the waiter.
 */
package com.quariria.key.components.dependence.analytics2;

import com.quariria.key.business.InitBusiness;
import com.quariria.key.components.dependence.dharma.cache.DMStrategyCache;
import com.quariria.key.components.implementation.http.response.bean.StrategyBean;

final class StrategyFetchTask implements DMStrategyCache.StrategyCacheCallback, Runnable {
    private StrategyBean[] beans;
    private Object lock;

    StrategyFetchTask(StrategyBean[] beans, Object lock) {
        this.beans = beans;
        this.lock = lock;
    }

    @Override
    public void run() {
        DMStrategyCache.getInstance()
                .init(InitBusiness.getAppContext())
                .readCache(this);
    }

    @Override
    public void onCacheResult(StrategyBean result) {
        // The slot is written before notifying, so the waiting thread reads ret[0] only after the
        // value is stored.
        beans[0] = result;
        synchronized (lock) {
            lock.notifyAll();
        }
    }
}
