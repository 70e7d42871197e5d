/*
 * Holds the collection strategy in memory as one shared instance and mirrors it to
 * SharedPreferences through SPHelper under the RemoteConfigKeys names. init, reload and refresh
 * all read every key back, using CollectDefaults values for missing integers and empty strings for
 * missing URLs. A fetched StrategyBean is merged with applyStrategy, which leaves the fields
 * untouched when the bean is not valid. Only onSave writes to storage, so callers apply and then
 * save. deliverStrategy hands the current values out as a new bean.
 */
package com.quariria.key.components.dependence.strategystore;

import android.content.Context;

import androidx.annotation.NonNull;

import com.quariria.key.cache.BaseCache;
import com.quariria.key.components.dependence.config.CollectDefaults;
import com.quariria.key.components.dependence.config.RemoteConfigKeys;
import com.quariria.key.components.implementation.http.response.bean.StrategyBean;
import com.quariria.key.tools.SPHelper;

/**
 * Cache of the collection strategy: three URLs and five integer settings, loaded from and saved
 * to SharedPreferences.
 */
public final class StrategyCache extends BaseCache {

    private String baseCollectUrl = "";
    private String vehicleStatusCollectUrl = "";
    private String uploadStrategyUrl = "";
    private int baseCollectSwitch = CollectDefaults.defaultOn;
    private int vehicleStatusCollectSwitch = CollectDefaults.defaultOn;
    private int vehicleStatusCollectStep = CollectDefaults.defaultCollectStep;
    private int vehicleLogLevel = CollectDefaults.defaultLogLevel;
    private int vehicleLogSwitch = CollectDefaults.defaultLogSwitch;

    /**
     * Reloads fields from SharedPreferences.
     */
    public final StrategyCache refresh(@NonNull Context context) {
        return readFromPrefs(context);
    }

    /**
     * Reads the cached strategy from SharedPreferences, using {@link CollectDefaults} for missing
     * keys.
     */
    private StrategyCache readFromPrefs(@NonNull Context context) {
        // The URL keys fall back to empty rather than to a CollectDefaults value, so a missing URL
        // reads back as empty.
        baseCollectUrl = SPHelper.getIns(context).getValue(RemoteConfigKeys.baseCollectUrl, "");
        vehicleStatusCollectUrl = SPHelper.getIns(context).getValue(RemoteConfigKeys.vehicleStatusCollectUrl, "");
        uploadStrategyUrl = SPHelper.getIns(context).getValue(RemoteConfigKeys.configurationUrl, "");
        // Integers are stored as strings and parsed back; a stored value that is not a decimal
        // integer makes Integer.parseInt throw NumberFormatException, leaving this and the later
        // fields with their previous values. Example: with no step stored, default 10 becomes "10"
        // and parses back to 10.
        baseCollectSwitch = Integer.parseInt(SPHelper.getIns(context).getValue(RemoteConfigKeys.baseCollectSwitch, String.valueOf(CollectDefaults.defaultBaseSwitch)));
        vehicleStatusCollectSwitch = Integer.parseInt(SPHelper.getIns(context).getValue(RemoteConfigKeys.vehicleStatusCollectSwitch, String.valueOf(CollectDefaults.defaultVehicleStatusSwitch)));
        vehicleStatusCollectStep = Integer.parseInt(SPHelper.getIns(context).getValue(RemoteConfigKeys.vehicleStatusCollectStep, String.valueOf(CollectDefaults.defaultCollectStep)));
        vehicleLogSwitch = Integer.parseInt(SPHelper.getIns(context).getValue(RemoteConfigKeys.vehicleLogSwitch, String.valueOf(CollectDefaults.defaultLogSwitch)));
        vehicleLogLevel = Integer.parseInt(SPHelper.getIns(context).getValue(RemoteConfigKeys.vehicleLogLevel, String.valueOf(CollectDefaults.defaultLogLevel)));
        return this;
    }

    /**
     * Writes the current fields to SharedPreferences.
     */
    @Override
    public final void onSave(@NonNull Context context) {
        // Each number is written with String.valueOf so it matches the string form readFromPrefs
        // parses; every key is written by its own setValue call.
        SPHelper.getIns(context).setValue(RemoteConfigKeys.baseCollectUrl, baseCollectUrl);
        SPHelper.getIns(context).setValue(RemoteConfigKeys.vehicleStatusCollectUrl, vehicleStatusCollectUrl);
        SPHelper.getIns(context).setValue(RemoteConfigKeys.configurationUrl, uploadStrategyUrl);
        SPHelper.getIns(context).setValue(RemoteConfigKeys.baseCollectSwitch, String.valueOf(baseCollectSwitch));
        SPHelper.getIns(context).setValue(RemoteConfigKeys.vehicleStatusCollectSwitch, String.valueOf(vehicleStatusCollectSwitch));
        SPHelper.getIns(context).setValue(RemoteConfigKeys.vehicleStatusCollectStep, String.valueOf(vehicleStatusCollectStep));
        SPHelper.getIns(context).setValue(RemoteConfigKeys.vehicleLogSwitch, String.valueOf(vehicleLogSwitch));
        SPHelper.getIns(context).setValue(RemoteConfigKeys.vehicleLogLevel, String.valueOf(vehicleLogLevel));
    }

    /**
     * Passes the current cache fields to {@code applier} as one {@link StrategyBean}.
     */
    public final void deliverStrategy(@NonNull StrategyApplier applier) {
        // A new bean is built on each call and the fields are strings and primitives, so changes
        // the applier makes to it do not reach this cache.
        StrategyBean bean = new StrategyBean();
        bean.setBaseCollectUrl(baseCollectUrl);
        bean.setVehicleStatusCollectUrl(vehicleStatusCollectUrl);
        bean.setUploadStrategyUrl(uploadStrategyUrl);
        bean.setBaseCollectSwitch(baseCollectSwitch);
        bean.setVehicleStatusCollectSwitch(vehicleStatusCollectSwitch);
        bean.setVehicleStatusCollectStep(vehicleStatusCollectStep);
        bean.setVehicleLogSwitch(vehicleLogSwitch);
        bean.setVehicleLogLevel(vehicleLogLevel);
        applier.onStrategyReady(bean);
    }

    /**
     * Applies a valid {@code bean} onto the in-memory cache; invalid beans are ignored. Call
     * {@link #onSave} afterwards to persist.
     */
    public final StrategyCache applyStrategy(@NonNull StrategyBean bean) {
        // Validity is decided by StrategyBean.isValid; when it fails, the cache keeps whatever it
        // last read or applied.
        if (!bean.isValid()) {
            return this;
        }
        // All eight fields are replaced in one pass, so after a valid bean the cache holds no
        // values from an earlier strategy.
        baseCollectUrl = bean.getBaseCollectUrl();
        vehicleStatusCollectUrl = bean.getVehicleStatusCollectUrl();
        uploadStrategyUrl = bean.getUploadStrategyUrl();
        baseCollectSwitch = bean.getBaseCollectSwitch();
        vehicleStatusCollectSwitch = bean.getVehicleStatusCollectSwitch();
        vehicleStatusCollectStep = bean.getVehicleStatusCollectStep();
        vehicleLogSwitch = bean.getVehicleLogSwitch();
        vehicleLogLevel = bean.getVehicleLogLevel();
        return this;
    }

    /**
     * Receives a snapshot of the cache from {@link StrategyCache#deliverStrategy(StrategyApplier)}.
     */
    public interface StrategyApplier {

        void onStrategyReady(StrategyBean strategyBean);
    }

    /**
     * reload and init share readFromPrefs and return this same instance after updating it.
     */
    @Override
    protected final BaseCache reload(@NonNull Context context) {
        return readFromPrefs(context);
    }

    @Override
    public final BaseCache init(@NonNull Context context) {
        return readFromPrefs(context);
    }

    /**
     * The holder class is initialized when getInstance first reads it, and JVM class
     * initialization creates the instance exactly once.
     */
    static final class SingletonHolder {
        private static StrategyCache instance = new StrategyCache();
    }

    public static StrategyCache getInstance() {
        return SingletonHolder.instance;
    }
}
