/*
 * Holds process-wide runtime state that lives only in memory: a session id, ready and enabled
 * flags, and a nested extras map. The BaseCache hooks do nothing. init and reload return the
 * instance unchanged and onSave writes nothing, so every value starts at its default in each
 * process and is lost when the process ends.
 */
package com.quariria.key.cache;

import android.content.Context;

import androidx.annotation.NonNull;

import com.quariria.key.business.InitBusiness;

import java.util.HashMap;

public final class AppStateCache extends BaseCache {
    private static AppStateCache instance = new AppStateCache();

    private AppStateCache() {
    }

    public static AppStateCache getInstance() {
        if (instance == null) {
            instance = new AppStateCache();
        }
        return instance;
    }

    private String sessionId;
    private boolean ready;
    private boolean enabled = false;
    private HashMap<String, HashMap<String, Object>> extras;

    public final boolean getReady() {
        return ready;
    }

    public final void setReady(boolean ready) {
        this.ready = ready;
    }

    public final String getSessionId() {
        return sessionId;
    }

    public final void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public final boolean getEnabled() {
        return enabled;
    }

    public final void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public static Context getAppContext() {
        return InitBusiness.getAppContext();
    }

    @Override
    protected final BaseCache reload(@NonNull Context context) {
        return this;
    }

    @Override
    public final BaseCache init(@NonNull Context context) {
        return this;
    }

    @Override
    public final void onSave(@NonNull Context context) {

    }

    /**
     * When no map was set, each call returns a fresh empty map that is not kept, so entries added
     * to it are lost. Store a map with setExtras first if changes must persist.
     */
    public final HashMap<String, HashMap<String, Object>> getExtras() {
        if (extras == null) {
            return new HashMap<String, HashMap<String, Object>>();
        } else {
            return extras;
        }
    }

    public final void setExtras(HashMap<String, HashMap<String, Object>> extras) {
        this.extras = extras;
    }
}
