/*
 * Chooses the analytics strategy and starts the SDK with it, at most once per singleton. init
 * reads the stored strategy; if it is missing or invalid, it fetches one from the server while the
 * caller waits. A valid stored strategy is used at once and refreshed on a background thread for
 * later starts. The chosen strategy fills the switch fields, configures AresInit and installs
 * DharmaLogImpl, whose addLog reads isCollectSwitchOpen here. Both lookups run on a worker thread
 * and block the caller on a local monitor until a callback delivers the result.
 */
package com.quariria.key.components.dependence.dharma;

import androidx.annotation.NonNull;

import com.quariria.key.components.dependence.dharma.cache.DMStrategyCache;
import com.quariria.key.components.dependence.dharma.constant.DMConstant;
import com.quariria.key.components.dependence.dharma.net.DMStrategyGetter;
import com.quariria.key.components.implementation.http.response.bean.StrategyBean;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.global.ContextProvider;

public class Dharma {

    private static class Holder {
        private static final Dharma holder = new Dharma();
    }

    public static Dharma getInstance() {
        return Holder.holder;
    }

    /**
     * Dharma初始化标志.
     */
    private volatile boolean hasInitAres = false;
    /**
     * Switches stay closed, the log level 0 and the step 1 until setDharmaConfig copies a valid
     * strategy, so isCollectSwitchOpen is false before a successful init.
     */
    private int collectSwitch = DMConstant.SWITCH_CLOSE;
    private int vehicleStatusCollectSwitch = DMConstant.SWITCH_CLOSE;
    private int vehicleLogSwitch = DMConstant.SWITCH_CLOSE;
    private int vehicleLogLevel = 0;
    private int vehicleStatusStep = 1;

    /**
     * Blocks the calling thread for the cache read and, when the cache is invalid, for the server
     * request too. The flag is set only after a valid strategy is found, so a call that ends with
     * none leaves everything closed and a later call tries again.
     */
    public void init(String userId, String mobile, String appId, String deviceId) {
        LogUtils.i(this, "enter dharma init, init flag is " + hasInitAres);
        if (hasInitAres) {
            return;
        }
        StrategyBean nowStrategy;
        // 1. Read cache
        StrategyBean cacheStrategy = getStrategyFromCache();
        // 2. Check validity, and decide how to do
        if (cacheStrategy == null || !cacheStrategy.isValid()) {
            LogUtils.i(this, "local strategy is invalid, now request server strategy");
            // 2.1 Invalid, request server sync
            nowStrategy = getStrategyFromSever(appId);
            // 2.2 Save synchronized
            if (nowStrategy != null && nowStrategy.isValid()) {
                DMStrategyCache.getInstance().saveStrategy(nowStrategy).onSave(ContextProvider.context());
            }
        } else {
            // 2.1 Valid, read cache and async update
            nowStrategy = cacheStrategy;
            // The refreshed strategy is only saved to storage; this session keeps the cached one,
            // because setDharmaConfig is not called again.
            asyncUpdateStrategy(appId);
        }
        // 3. Init with the exact strategy
        if (nowStrategy != null && nowStrategy.isValid()) {
            hasInitAres = true;
            setDharmaConfig(nowStrategy);
            initAres(nowStrategy, userId, mobile, appId, deviceId);
            // Installed last, after the switches are set, so DharmaLogImpl sees the strategy's
            // collect switch from its first entry.
            LogUtils.setDharmaLog(new DharmaLogImpl());
        }
    }

    private void initAres(StrategyBean strategyBean, String userId, String mobile, String appId, String deviceId) {
        // Maps strategy fields to SDK endpoints: the base collect URL to upload, the vehicle
        // status URL to vehicle status, and the upload strategy URL to configuration.
        AresInit ares = new AresInit(userId, mobile, appId, deviceId);
        ares.setUploadUrl(strategyBean.getBaseCollectUrl());
        ares.setVehicleStatusUrl(strategyBean.getVehicleStatusCollectUrl());
        ares.setConfigurationUrl(strategyBean.getUploadStrategyUrl());
        ares.initSdk(ContextProvider.context());
    }

    private void asyncUpdateStrategy(final String appId) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                LogUtils.i(this, "enter update strategy");
                StrategyBean responseStrategy = getStrategyFromSever(appId);
                if (responseStrategy != null && responseStrategy.isValid()) {
                    DMStrategyCache.getInstance().saveStrategy(responseStrategy).onSave(ContextProvider.context());
                }
            }
        }).start();
    }

    private StrategyBean getStrategyFromCache() {
        // readCache calls back synchronously, so the result arrives on the worker thread and comes
        // back through result and done; the while loop also covers spurious wake-ups. If the
        // waiting thread is interrupted, it stops waiting and may return null, which init treats
        // as an invalid cache.
        final Object mutex = new Object();
        final StrategyBean[] result = new StrategyBean[1];
        // Set under the lock so a result delivered before wait() is not missed
        final boolean[] done = new boolean[1];
        new Thread(new Runnable() {
            @Override
            public void run() {
                DMStrategyCache.getInstance().init(ContextProvider.context())
                        .readCache(new DMStrategyCache.StrategyCacheCallback() {
                            @Override
                            public void onCacheResult(StrategyBean cacheStrategy) {
                                synchronized (mutex) {
                                    result[0] = cacheStrategy;
                                    done[0] = true;
                                    mutex.notifyAll();
                                }
                            }
                        });
            }
        }).start();
        synchronized (mutex) {
            while (!done[0]) {
                try {
                    mutex.wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    break;
                }
            }
        }
        return result[0];
    }

    private StrategyBean getStrategyFromSever(final String appId) {
        // Same hand-off as getStrategyFromCache, but the caller stays blocked for the whole
        // loadStrategy request. An interrupt ends the wait early and null comes back, so init
        // skips both saving and SDK setup.
        final Object mutex = new Object();
        final StrategyBean[] result = new StrategyBean[1];
        // Set under the lock so a result delivered before wait() is not missed
        final boolean[] done = new boolean[1];
        new Thread(new Runnable() {
            @Override
            public void run() {
                DMStrategyGetter strategyGetter = new DMStrategyGetter();
                strategyGetter.loadStrategy(appId, new DMStrategyGetter.StrategyCallBack() {
                    @Override
                    public void onStrategyResult(@NonNull StrategyBean strategy) {
                        synchronized (mutex) {
                            result[0] = strategy;
                            done[0] = true;
                            mutex.notifyAll();
                        }
                    }
                });
            }
        }).start();
        synchronized (mutex) {
            while (!done[0]) {
                try {
                    mutex.wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    break;
                }
            }
        }
        return result[0];
    }

    /**
     * Only called with a strategy that passed isValid; the getters below read these fields without
     * locking.
     */
    private void setDharmaConfig(@NonNull StrategyBean strategyBean) {
        this.collectSwitch = strategyBean.getBaseCollectSwitch();
        this.vehicleStatusCollectSwitch = strategyBean.getVehicleStatusCollectSwitch();
        this.vehicleStatusStep = strategyBean.getVehicleStatusCollectStep();
        this.vehicleLogSwitch = strategyBean.getVehicleLogSwitch();
        this.vehicleLogLevel = strategyBean.getVehicleLogLevel();
    }

    public boolean isCollectSwitchOpen() {
        return collectSwitch == DMConstant.SWITCH_OPEN;
    }

    public boolean isVehicleStatusCollectSwitchOpen() {
        return vehicleStatusCollectSwitch == DMConstant.SWITCH_OPEN;
    }

    public boolean isVehicleLogSwitchOpen() {
        return vehicleLogSwitch == DMConstant.SWITCH_OPEN;
    }

    public int getVehicleLogLevel() {
        return vehicleLogLevel;
    }

    public int getVehicleStatusStep() {
        return vehicleStatusStep;
    }

}
