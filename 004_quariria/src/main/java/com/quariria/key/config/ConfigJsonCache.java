/*
 * Holds the parsed JSON configuration for the whole process, creating the holder lazily with
 * double-checked locking on a volatile field. getJsonConfig never returns null: while nothing is
 * stored it hands out a new empty response.
 */
package com.quariria.key.config;

import com.quariria.key.config.vehiclecommand.bean.JsonConfigResponse;

public class ConfigJsonCache {
    private static volatile ConfigJsonCache singleton;

    private JsonConfigResponse jsonConfig;

    public JsonConfigResponse getJsonConfig() {
        // The fallback is a new object on each call and is never stored, so any change made to it
        // is lost.
        if (jsonConfig == null) {
            return new JsonConfigResponse();
        }
        return jsonConfig;
    }

    public void setJsonConfig(JsonConfigResponse jsonConfig) {
        this.jsonConfig = jsonConfig;
    }

    private ConfigJsonCache() {
    }

    public static ConfigJsonCache get() {
        if (singleton == null) {
            synchronized (ConfigJsonCache.class) {
                if (singleton == null) {
                    singleton = new ConfigJsonCache();
                }
            }
        }
        return singleton;
    }
}
