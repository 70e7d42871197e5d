/*
 * Lazily built string map of event attributes that AnalyticsOps fills and converts into
 * EventParams.
 */
package com.quariria.ares;

import android.text.TextUtils;

import com.quariria.ares.core.EventParams;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class AnalyticsValue {

    private Map<String, String> map;

    public AnalyticsValue put(String key, Object value) {

        if (!TextUtils.isEmpty(key)) {
            if (map == null) {
                map = new ConcurrentHashMap<>();

            }

            // Non-breaking spaces (U+00A0) are removed before trimming, so a key of " city" with a
            // trailing non-breaking space becomes "city"; String.valueOf turns a null value into
            // "null", and an empty or null key is ignored.
            map.put(key.replace("\u00A0", "").trim(), String.valueOf(value));
        }
        return this;
    }

    public Map<String, String> getAll() {

        if (map == null) {
            map = new ConcurrentHashMap<>();
        }
        return map;
    }

    /**
     * Returns null when neither put nor getAll has created the map; an empty map yields empty
     * EventParams.
     */
    public EventParams parse() {
        if (map != null) {
            Set<Map.Entry<String, String>> set = map.entrySet();

            EventParams param = new EventParams();
            for (Map.Entry<String, String> entry : set) {
                param.addParam(entry.getKey(), entry.getValue());
            }

            return param;
        }
        return null;
    }

}
