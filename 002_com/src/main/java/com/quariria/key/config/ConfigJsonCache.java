/*
 * Keeps the most recently parsed vehicle config for the whole process in one lazily created
 * instance. Its getter never returns null, so ConfigJsonManager can read the result without a null
 * check.
 */
package com.quariria.key.config;

import com.quariria.key.config.vehiclecommand.bean.JsonConfigResponse;

/**
 * 配置文件缓存。
 */

public class ConfigJsonCache {
    /**
     * 配置文件解析内容。
     */
    private JsonConfigResponse jsonConfig;

    /**
     * json.
     *
     * @return jsonConfig
     */
    public JsonConfigResponse getJsonConfig() {
        // A fresh empty response is built on each call and is not stored, so any change made to it
        // is lost.
        if (null == this.jsonConfig) {
            return new JsonConfigResponse();
        }
        return this.jsonConfig;
    }

    /**
     * json.
     *
     * @param jsonConfig value
     */
    public void setJsonConfig(JsonConfigResponse jsonConfig) {
        this.jsonConfig = jsonConfig;
    }

    private static volatile ConfigJsonCache singleton = null;

    private ConfigJsonCache() {
    }

    /**
     * get.
     *
     * @return this
     */
    public static ConfigJsonCache get() {
        // Double-checked locking: the volatile field lets the unlocked check see a fully built
        // instance, and the second check inside the lock stops two threads from each creating one.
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
