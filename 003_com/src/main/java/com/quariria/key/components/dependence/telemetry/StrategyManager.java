/*
 * Loads the telemetry collection strategy once, preferring the stored copy and falling back to a
 * server request, then copies its switches into this singleton and starts analytics. Each lookup
 * runs on a new thread while the calling thread blocks on a private lock until the task's callback
 * fills a one-element array. When the stored strategy is usable, a background thread fetches a
 * fresh one from the server and saves it; that updates only the stored copy, not the values
 * already held here. TelemetryLogSink checks isBaseCollectEnabled for each log entry.
 */
package com.quariria.key.components.dependence.telemetry;

import com.quariria.key.components.dependence.config.CollectDefaults;
import com.quariria.key.components.dependence.strategystore.StrategyCache;
import com.quariria.key.components.implementation.http.response.bean.StrategyBean;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.delegate.AppContextProvider;

public final class StrategyManager {

    /**
     * The holder class gives lazy, thread-safe creation of the singleton on first use;
     * TelemetryLogSink reads the instance field directly.
     */
    static final class InstanceHolder {
        static final StrategyManager instance = new StrategyManager();
    }

    public static StrategyManager getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * Set only after a valid strategy is applied, so a failed init leaves it false and the next
     * call retries.
     */
    private volatile boolean initialized = false;

    /**
     * Until then the switches hold CollectDefaults.defaultOff, with log level 0 and step 1.
     */
    private int baseCollectSwitch = CollectDefaults.defaultOff;
    private int vehicleStatusCollectSwitch = CollectDefaults.defaultOff;
    private int vehicleLogSwitch = CollectDefaults.defaultOff;
    private int vehicleLogLevel = 0;
    private int vehicleStatusCollectStep = 1;

    /**
     * Blocks the calling thread for the local lookup and, when that result is null or invalid,
     * also for the server request.
     */
    public final void init(String userId, String telephone, String appId, String guid) {
        AnalyticsConfig analyticsConfig;
        LogUtils.i(this, "enter dharma init, init flag is " + this.initialized);
        if (!this.initialized) {
            StrategyBean strategy = requestLocalStrategy();
            if (strategy == null || !strategy.isValid()) {
                LogUtils.i(this, "local strategy is invalid, now request server strategy");
                strategy = requestServerStrategy(appId);
                if (strategy != null && strategy.isValid()) {
                    // Only a valid server strategy is saved; an invalid reply is dropped and init
                    // ends without setting anything.
                    StrategyCache.getInstance().applyStrategy(strategy).onSave(AppContextProvider.getAppContext());
                }
            } else {
                // Local strategy is usable; refresh it from the server in the background
                new Thread(new Runnable() {
                    @Override
                    public final void run() {
                        LogUtils.i(this, "enter update strategy");
                        StrategyBean serverStrategy = requestServerStrategy(appId);
                        if (serverStrategy != null && serverStrategy.isValid()) {
                            StrategyCache.getInstance().applyStrategy(serverStrategy).onSave(AppContextProvider.getAppContext());
                        }
                    }
                }).start();
            }
            // This check covers both paths: the valid local strategy, or the server one that
            // replaced an invalid local one.
            if (strategy != null && strategy.isValid()) {
                this.initialized = true;
                this.baseCollectSwitch = strategy.getBaseCollectSwitch();
                this.vehicleStatusCollectSwitch = strategy.getVehicleStatusCollectSwitch();
                this.vehicleStatusCollectStep = strategy.getVehicleStatusCollectStep();
                this.vehicleLogSwitch = strategy.getVehicleLogSwitch();
                this.vehicleLogLevel = strategy.getVehicleLogLevel();
                (analyticsConfig = new AnalyticsConfig(userId, telephone, appId, guid)).setUploadUrl2(strategy.getBaseCollectUrl());
                analyticsConfig.setVehicleStatusUrl2(strategy.getVehicleStatusCollectUrl());
                analyticsConfig.setConfigUrl2(strategy.getUploadStrategyUrl());
                analyticsConfig.initAnalytics(AppContextProvider.getAppContext());
                // Installed after initAnalytics and after the switches are copied, which the sink
                // checks on every entry.
                LogUtils.setDharmaLog(new TelemetryLogSink());
            }
        }
    }

    // Blocks until the cached strategy has been delivered
    private StrategyBean requestLocalStrategy() {
        // The task notifies on this lock; it is started while the lock is held, so its notify
        // cannot come before wait() begins. An interrupt returns the current, possibly null, value.
        Object waitLock = new Object();
        StrategyBean[] value = new StrategyBean[1];
        synchronized (waitLock) {
            new Thread(new StrategyRefreshTask(value, waitLock)).start();
            try {
                waitLock.wait();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        return value[0];
    }

    // Blocks until the server strategy request has answered
    final StrategyBean requestServerStrategy(String key) {
        Object waitLock = new Object();
        StrategyBean[] value = new StrategyBean[1];
        synchronized (waitLock) {
            // If the task's callback never runs, this wait has no timeout and the thread stays
            // blocked.
            new Thread(new StrategyFetchTask(key, value, waitLock)).start();
            try {
                waitLock.wait();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        return value[0];
    }

    public final boolean isBaseCollectEnabled() {
        return this.baseCollectSwitch == CollectDefaults.defaultOn;
    }

    public final boolean isVehicleStatusCollectEnabled() {
        return this.vehicleStatusCollectSwitch == CollectDefaults.defaultOn;
    }

    public final boolean isVehicleLogEnabled() {
        return this.vehicleLogSwitch == CollectDefaults.defaultOn;
    }

    public final int getVehicleLogLevel() {
        return this.vehicleLogLevel;
    }

    public final int getVehicleStatusCollectStep() {
        return this.vehicleStatusCollectStep;
    }
}
