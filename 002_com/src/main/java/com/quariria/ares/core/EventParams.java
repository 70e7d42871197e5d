/*
 * Builds event parameters as strings in a lazily created map, so getParams never returns null,
 * only an empty map when nothing was added.
 */
package com.quariria.ares.core;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 事件参数构建类
 */
public class EventParams {
    private Map<String, String> params;

    public EventParams addParam(String key, Object param){
        if(params == null){
            params = new ConcurrentHashMap<String, String>();
        }
        // String.valueOf turns a null param into the text "null", while ConcurrentHashMap throws
        // on a null key.
        params.put(key, String.valueOf(param));
        return this;
    }

    public Map<String, String> getParams(){
        if(params == null){
            params = new ConcurrentHashMap<String, String>();
        }
        return this.params;
    }
}
