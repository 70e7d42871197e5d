/*
 * Holds SDK initialization state in memory only: the inited and in-progress flags, a host URL, and
 * a two-level map of extra feature settings. init, reload and onSave do nothing, so none of these
 * values are saved or loaded again.
 */
package com.quariria.key.cache;

import android.content.Context;

import androidx.annotation.NonNull;

import com.quariria.key.global.ContextProvider;

import java.util.HashMap;

/**
 * This class satisfies the BaseCache contract with no-op methods, so it can be handled like the
 * other caches.
 */
public class InitCache extends BaseCache {

    private static InitCache instance = new InitCache();

    private InitCache() {
    }

    public static InitCache getInstance() {
        if (null == instance) {
            instance = new InitCache();
        }
        return instance;
    }

    private boolean inited;
    /**
     * Flag for work in progress, kept separate from inited. Callers set both flags themselves.
     */
    private boolean isIniting = false;
    private String hostUrl;

    private HashMap<String, HashMap<String, Object>> extraFeatureList;

    public boolean isInited() {
        return inited;
    }

    public void setInited(boolean inited) {
        this.inited = inited;
    }

    public String getHostUrl() {
        return hostUrl;
    }

    public void setHostUrl(String hostUrl) {
        this.hostUrl = hostUrl;
    }

    public boolean isIniting() {
        return isIniting;
    }

    public void setIniting(boolean initing) {
        isIniting = initing;
    }

    public Context getAppContext() {
        return ContextProvider.context();
    }

    public HashMap<String, HashMap<String, Object>> getExtraFeatureList() {
        // When no map has been set, a new empty map is returned each time. Anything put into that
        // map is lost, because it is never stored in the field.
        if (null == extraFeatureList) {
            return new HashMap<>();
        }
        return extraFeatureList;
    }

    public void setExtraFeatureList(HashMap<String, HashMap<String, Object>> extraFeatureList) {
        this.extraFeatureList = extraFeatureList;
    }

    /**
     * Returns null if the top key is missing, if its inner map is null, if the sub key is missing,
     * or if the stored value is itself null. Callers cannot tell these cases apart.
     */
    public Object getFeature(String topKey, String subKey) {
        if (getExtraFeatureList().containsKey(topKey)) {
            HashMap<String, Object> subMap = getExtraFeatureList().get(topKey);
            if (null != subMap && subMap.containsKey(subKey)) {
                return subMap.get(subKey);
            }
        }
        return null;
    }

    @Override
    public InitCache init(@NonNull Context context) {
        return this;
    }

    @Override
    protected InitCache reload(@NonNull Context context) {
        return this;
    }

    @Override
    public void onSave(@NonNull Context context) {

    }
}
