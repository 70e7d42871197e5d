/*
 * Holds the data-collection switches, level and step taken from a strategy, and starts analytics
 * from that strategy. init blocks to read the cached strategy. If that strategy is valid, it is
 * used at once and a background thread refreshes the cache from the server. Otherwise init blocks
 * again to fetch from the server. A valid result sets the switches, configures AnalyticsOps
 * through AnalyticsConfig and installs AnalyticsLogger. The is-enabled getters are read by other
 * code, such as AnalyticsLogger.uploadLog.
 */
package com.quariria.key.components.dependence.analytics2;

import com.quariria.key.business.InitBusiness;
import com.quariria.key.components.dependence.dharma.cache.DMStrategyCache;
import com.quariria.key.components.dependence.dharma.constant.DMConstant;
import com.quariria.key.components.implementation.http.response.bean.StrategyBean;
import com.quariria.key.components.implementation.log.LogUtils;

/**
 * 数据采集管理类
 */
public final class DharmaManager {
    /**
     * The holder class is initialised on the first getInstance call, and the JVM runs that
     * initialisation once, which creates the single instance lazily.
     */
    static final class InstanceHolder {
        final static DharmaManager INSTANCE = new DharmaManager();
    }

    public static DharmaManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Every switch starts closed, so all is-enabled checks return false until a valid strategy has
     * been applied.
     */
    private volatile boolean initialized = false;
    private int baseCollectSwitch = DMConstant.SWITCH_CLOSE;
    private int vehicleStatusCollectSwitch = DMConstant.SWITCH_CLOSE;
    private int logCollectSwitch = DMConstant.SWITCH_CLOSE;
    private int vehicleLogSwitch = DMConstant.SWITCH_CLOSE;
    private int vehicleLogLevel = 0;
    private int vehicleStatusCollectStep = 1;

    public final void init(String userId, String telephone, final String appId, String guid) {
        LogUtils.i(this, "enter dharma init, init flag is " + initialized);
        // initialized becomes true only when a valid strategy is applied, so a call that ended
        // with no valid strategy can be retried.
        if (initialized) return;
        // 尝试从本地获取策略信息
        StrategyBean strategyBean = fetchLocalStrategy();
        // The local strategy configures this session. The server result from the thread below is
        // only saved to the cache, because its strategyBean is a separate local variable. It takes
        // effect only when the cache is read by a later init.
        if (strategyBean != null && strategyBean.isValid()) {
            // 从服务器拉取数据，更新本地配置
            new Thread(new Runnable() {
                @Override
                public void run() {
                    LogUtils.i(this, "enter update strategy");
                    StrategyBean strategyBean = fetchServerStrategy(appId);
                    if (strategyBean != null && strategyBean.isValid()) {
                        DMStrategyCache.getInstance()
                                .saveStrategy(strategyBean)
                                .onSave(InitBusiness.getAppContext());
                    }
                }
            }).start();
        } else {
            // 本地策略不存在或无效，直接从服务器获取策略并配置
            LogUtils.i(this, "local strategy is invalid, now request server strategy");
            // Blocks the calling thread until ServerStrategyTask reports a result.
            strategyBean = fetchServerStrategy(appId);
            if (strategyBean != null && strategyBean.isValid()) {
                DMStrategyCache.getInstance()
                        .saveStrategy(strategyBean)
                        .onSave(InitBusiness.getAppContext());
            }
        }
        // Example: the server returns an invalid strategy, so nothing below runs, initialized
        // stays false, and every switch stays closed.
        if (strategyBean != null && strategyBean.isValid()) {
            initialized = true;
            baseCollectSwitch = strategyBean.getBaseCollectSwitch();
            logCollectSwitch = strategyBean.getLogCollectSwitch();
            vehicleStatusCollectSwitch = strategyBean.getVehicleStatusCollectSwitch();
            vehicleStatusCollectStep = strategyBean.getVehicleStatusCollectStep();
            vehicleLogSwitch = strategyBean.getVehicleLogSwitch();
            vehicleLogLevel = strategyBean.getVehicleLogLevel();
            AnalyticsConfig config = new AnalyticsConfig(
                    userId,
                    telephone,
                    appId,
                    guid
            );
            // Mapping: base collect URL becomes the upload URL, vehicle status URL becomes the
            // vehicle status URL, and upload strategy URL becomes the config URL. All three must
            // be set before initAnalytics reads them.
            config.setUploadUrl2(strategyBean.getBaseCollectUrl());
            config.setVehicleStatusUrl2(strategyBean.getVehicleStatusCollectUrl());
            config.setConfigUrl2(strategyBean.getUploadStrategyUrl());
            config.initAnalytics(InitBusiness.getAppContext());
            // The logger is installed only after AnalyticsOps has been initialised, so its uploads
            // go to a configured AnalyticsOps.
            LogUtils.setDharmaLog(new AnalyticsLogger());
        }
    }

    /**
     * 从本地获取策略
     * @return 本地策略，可能为空
     */
    private StrategyBean fetchLocalStrategy() {
        Object lock = new Object();
        StrategyBean[] ret = new StrategyBean[1];
        Thread task = new Thread(new StrategyFetchTask(ret, lock));
        synchronized (lock) {
            // Started under the lock, so the task cannot notify before this wait begins. An
            // interrupt returns whatever ret[0] holds at that moment, which may be null.
            task.start();
            try {
                lock.wait();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        return ret[0];
    }

    /**
     * 从服务器获取策略
     * @param appId 应用ID
     * @return 服务器策略，可能为空
     */
    final StrategyBean fetchServerStrategy(String appId) {
        Object lock = new Object();
        StrategyBean[] ret = new StrategyBean[1];
        Thread task = new Thread(new ServerStrategyTask(
                appId, ret, lock
        ));
        synchronized (lock) {
            // Same pattern as fetchLocalStrategy: ServerStrategyTask writes ret[0] and notifies
            // from onStrategyResult, which releases this wait.
            task.start();
            try {
                lock.wait();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        return ret[0];
    }

    /**
     * True only when the value equals SWITCH_OPEN. The closed default and any other value give
     * false, and the same rule applies to the three checks below.
     */
    public final boolean isBaseCollectEnabled() {
        if (baseCollectSwitch == DMConstant.SWITCH_OPEN) {
            return true;
        } else {
            return false;
        }
    }

    public final boolean isLogCollectEnabled() {
        if (logCollectSwitch == DMConstant.SWITCH_OPEN) {
            return true;
        } else {
            return false;
        }
    }

    public final boolean isVehicleStatusCollectEnabled() {
        if (vehicleStatusCollectSwitch == DMConstant.SWITCH_OPEN) {
            return true;
        } else {
            return false;
        }
    }

    public final boolean isVehicleLogEnabled() {
        if (vehicleLogSwitch == DMConstant.SWITCH_OPEN) {
            return true;
        } else {
            return false;
        }
    }

    public final int getVehicleLogLevel() {
        return vehicleLogLevel;
    }

    public final int getVehicleStatusCollectStep() {
        return vehicleStatusCollectStep;
    }
}
