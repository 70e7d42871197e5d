/*
 * Runs one server strategy request on its own thread and hands the result to a caller blocked on a
 * shared lock in StrategyManager.requestServerStrategy.
 */
package com.quariria.key.components.dependence.telemetry;

import com.quariria.key.components.dependence.strategy.StrategyGetter;
import com.quariria.key.components.implementation.http.response.bean.StrategyBean;

final class StrategyFetchTask implements StrategyGetter.StrategyCallback, Runnable {
    private String key;
    private StrategyBean[] beans;
    private Object lock;

    StrategyFetchTask(String key, StrategyBean[] beans, Object lock) {
        this.key = key;
        this.beans = beans;
        this.lock = lock;
    }

    @Override
    public final void run() {
        new StrategyGetter().requestStrategy(key, this);
    }

    @Override
    public final void onStrategyLoaded(StrategyBean bean) {
        // The slot is written before the lock is taken; the waiter reads it only after reacquiring
        // the lock, so the value is visible to it.
        beans[0] = bean;
        synchronized (lock) {
            lock.notifyAll();
        }
    }
}
