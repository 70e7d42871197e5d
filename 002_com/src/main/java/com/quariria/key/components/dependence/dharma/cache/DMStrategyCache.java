/*
 * Keeps the analytics strategy both in memory and in SPHelper storage. init (through reload) loads
 * every stored value, readCache copies the in-memory values into a new StrategyBean, saveStrategy
 * replaces them from a valid bean, and onSave writes them back. Only onSave touches storage, so
 * saveStrategy must be followed by onSave to persist, as Dharma does. Switches, step and level are
 * stored as strings and parsed back to int on reload.
 */
package com.quariria.key.components.dependence.dharma.cache;

import android.content.Context;

import androidx.annotation.NonNull;

import com.quariria.key.cache.BaseCache;
import com.quariria.key.components.dependence.dharma.constant.DMConstant;
import com.quariria.key.components.dependence.dharma.constant.DMKeyValue;
import com.quariria.key.components.implementation.http.response.bean.StrategyBean;
import com.quariria.key.tools.SPHelper;

public class DMStrategyCache extends BaseCache {

    /**
     * Receives the bean assembled by readCache, on the thread that called readCache.
     */
    public interface StrategyCacheCallback {
        void onCacheResult(StrategyBean strategyBean);
    }

    /**
     * These initial values apply only until init runs; reload then takes every field from storage,
     * falling back to the DMConstant defaults.
     */
    private String baseCollectUrl = "";
    private String vehicleStatusCollectUrl = "";
    private String configurationUrl = "";
    private int baseCollectSwitch = DMConstant.SWITCH_OPEN;
    private int vehicleStatusCollectSwitch = DMConstant.SWITCH_OPEN;
    private int vehicleStatusCollectStep = DMConstant.DEFAULT_VEHICLE_STATUS_COLLECT_STEP;
    private int vehicleLogLevel = DMConstant.DEFAULT_VEHICLE_LOG_LEVEL;
    private int vehicleLogSwitch = DMConstant.DEFAULT_VEHICLE_LOG_SWITCH;

    private static class Holder {
        private static DMStrategyCache holder = new DMStrategyCache();
    }

    public static DMStrategyCache getInstance() {
        return Holder.holder;
    }

    @Override
    public DMStrategyCache init(@NonNull Context context) {
        return reload(context);
    }

    @Override
    protected DMStrategyCache reload(@NonNull Context context) {
        baseCollectUrl = SPHelper.getIns(context).getValue(DMKeyValue.KEY_BASE_COLLECT_URL, "");
        vehicleStatusCollectUrl = SPHelper.getIns(context).getValue(DMKeyValue.KEY_VEHICLE_STATUS_COLLECT_URL, "");
        configurationUrl = SPHelper.getIns(context).getValue(DMKeyValue.KEY_CONFIGURATION_URL, "");
        baseCollectSwitch = Integer.parseInt(SPHelper.getIns(context).getValue(DMKeyValue.KEY_BASE_COLLECT_SWITCH, String.valueOf(DMConstant.DEFAULT_UPLOAD_SWITCH)));
        vehicleStatusCollectSwitch = Integer.parseInt(SPHelper.getIns(context).getValue(DMKeyValue.KEY_VEHICLE_STATUS_COLLECT_SWITCH, String.valueOf(DMConstant.DEFAULT_VEHICLE_STATUS_UPLOAD_SWITCH)));
        vehicleStatusCollectStep = Integer.parseInt(SPHelper.getIns(context).getValue(DMKeyValue.KEY_VEHICLE_STATUS_COLLECT_STEP, String.valueOf(DMConstant.DEFAULT_VEHICLE_STATUS_COLLECT_STEP)));
        vehicleLogSwitch = Integer.parseInt(SPHelper.getIns(context).getValue(DMKeyValue.KEY_VEHICLE_LOG_SWITCH, String.valueOf(DMConstant.DEFAULT_VEHICLE_LOG_SWITCH)));
        vehicleLogLevel = Integer.parseInt(SPHelper.getIns(context).getValue(DMKeyValue.KEY_VEHICLE_LOG_LEVEL, String.valueOf(DMConstant.DEFAULT_VEHICLE_LOG_LEVEL)));
        return this;
    }

    @Override
    public void onSave(@NonNull Context context) {
        SPHelper.getIns(context).setValue(DMKeyValue.KEY_BASE_COLLECT_URL, baseCollectUrl);
        SPHelper.getIns(context).setValue(DMKeyValue.KEY_VEHICLE_STATUS_COLLECT_URL, vehicleStatusCollectUrl);
        SPHelper.getIns(context).setValue(DMKeyValue.KEY_CONFIGURATION_URL, configurationUrl);
        SPHelper.getIns(context).setValue(DMKeyValue.KEY_BASE_COLLECT_SWITCH, String.valueOf(baseCollectSwitch));
        SPHelper.getIns(context).setValue(DMKeyValue.KEY_VEHICLE_STATUS_COLLECT_SWITCH, String.valueOf(vehicleStatusCollectSwitch));
        SPHelper.getIns(context).setValue(DMKeyValue.KEY_VEHICLE_STATUS_COLLECT_STEP, String.valueOf(vehicleStatusCollectStep));
        SPHelper.getIns(context).setValue(DMKeyValue.KEY_VEHICLE_LOG_SWITCH, String.valueOf(vehicleLogSwitch));
        SPHelper.getIns(context).setValue(DMKeyValue.KEY_VEHICLE_LOG_LEVEL, String.valueOf(vehicleLogLevel));
    }

    /**
     * Builds the bean from memory, not storage, and calls back on the caller's thread before
     * returning, so init or reload must run first for stored values to appear.
     */
    public void readCache(@NonNull StrategyCacheCallback callback) {
        StrategyBean strategyBean = new StrategyBean();
        strategyBean.setBaseCollectUrl(baseCollectUrl);
        strategyBean.setVehicleStatusCollectUrl(vehicleStatusCollectUrl);
        strategyBean.setUploadStrategyUrl(configurationUrl);
        strategyBean.setBaseCollectSwitch(baseCollectSwitch);
        strategyBean.setVehicleStatusCollectSwitch(vehicleStatusCollectSwitch);
        strategyBean.setVehicleStatusCollectStep(vehicleStatusCollectStep);
        strategyBean.setVehicleLogSwitch(vehicleLogSwitch);
        strategyBean.setVehicleLogLevel(vehicleLogLevel);
        callback.onCacheResult(strategyBean);
    }

    /**
     * An invalid bean is ignored and the previous values stay. Returning this lets the call be
     * chained into onSave, which then writes whatever is held.
     */
    public DMStrategyCache saveStrategy(@NonNull StrategyBean strategyBean) {
        if (!strategyBean.isValid()) {
            return this;
        }
        baseCollectUrl = strategyBean.getBaseCollectUrl();
        vehicleStatusCollectUrl = strategyBean.getVehicleStatusCollectUrl();
        configurationUrl = strategyBean.getUploadStrategyUrl();
        baseCollectSwitch = strategyBean.getBaseCollectSwitch();
        vehicleStatusCollectSwitch = strategyBean.getVehicleStatusCollectSwitch();
        vehicleStatusCollectStep = strategyBean.getVehicleStatusCollectStep();
        vehicleLogSwitch = strategyBean.getVehicleLogSwitch();
        vehicleLogLevel = strategyBean.getVehicleLogLevel();
        return this;
    }

}
