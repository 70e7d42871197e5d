/*
 * Static front end for event tracking: it keeps one pending message id and two extra-parameter
 * maps, merges them into each event and hands the result to AresSdk. init should run first, since
 * it passes the context and configuration to AresSdk.init; the user-field setters only forward to
 * AresSdk. Each add...Event call sends the current message id and then replaces it with a fresh
 * UUID, so every event gets its own id. App extras go with click and page events, SDK extras with
 * execute and vehicle-status events.
 */
package com.quariria.ares;

import android.content.Context;

import androidx.annotation.NonNull;

import com.quariria.ares.config.AresConfiguration;
import com.quariria.ares.core.AresSdk;
import com.quariria.ares.encrypt.EncryptCallBack;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class AnalyticsOps {
    /**
     * Id for the next event, created lazily and rotated after every send, so getMessageId returns
     * the id the next event will carry.
     */
    private static String messageId;

    private static Map<String, String> sdkExtMap;
    private static Map<String, String> appExtMap;

    private static void initMessageId() {
        if (messageId == null) {
            messageId = UUID.randomUUID().toString();
        }
    }

    public static void init(Context context, AresConfiguration configuration) {
        initMessageId();
        AresSdk.init(context, configuration);
    }

    public static void addClickEvent(@NonNull String eventName) {
        addClickEvent(eventName, null);
    }

    /**
     * The extras are written into the caller's AnalyticsValue, so the call changes it; an app
     * extra overwrites a caller key of the same name, and channel "1" is put last, so it always
     * wins over any channel key. Because put creates the map, parse never returns null here.
     */
    public static void addClickEvent(@NonNull String eventName, AnalyticsValue analyticsValue) {

        if (analyticsValue == null) {
            analyticsValue = new AnalyticsValue();
        }
        if (appExtMap != null) {
            analyticsValue.getAll().putAll(appExtMap);
        }
        analyticsValue.put("channel", "1");
        initMessageId();
        AresSdk.trackClick(eventName, analyticsValue.parse(), messageId);
        messageId = UUID.randomUUID().toString();
    }

    /**
     * Collects string params; a null value is stored as "" because ConcurrentHashMap refuses
     * nulls, and getAll returns null until the first addParam.
     */
    public static class Builder {
        private Map<String, String> map;

        public Builder addParams(String key, String value) {
            if (map == null) {
                map = new ConcurrentHashMap<>();
            }
            map.put(key, value == null ? "" : value);
            return this;
        }

        public Map<String, String> getAll() {
            return map;
        }
    }

    public static void addExecuteEvent(@NonNull String eventName) {
        addExecuteEvent(eventName, null);
    }

    public static void addExecuteEvent(@NonNull String eventName, AnalyticsValue analyticsValue) {
        if (analyticsValue == null) {
            analyticsValue = new AnalyticsValue();
        }
        if (sdkExtMap != null) {
            analyticsValue.getAll().putAll(sdkExtMap);
        }
        // Channel "0" here versus "1" in addClickEvent; it is put after the extras, so it
        // overrides any channel key they hold.
        analyticsValue.put("channel", "0");
        initMessageId();
        AresSdk.trackExecute(eventName, analyticsValue.parse(), messageId);
        messageId = UUID.randomUUID().toString();
    }
    /**
     * Unlike the other events, the raw map is passed with no parse step and no channel is added;
     * pageName is not checked here.
     */
    public static void addPageEvent(String pageName, AnalyticsValue analyticsValue) {
        if (analyticsValue == null) {
            analyticsValue = new AnalyticsValue();
        }
        if (appExtMap != null) {
            analyticsValue.getAll().putAll(appExtMap);
        }
        initMessageId();
        AresSdk.trackPv(pageName, analyticsValue.getAll(), messageId);
        messageId = UUID.randomUUID().toString();
    }


    /**
     * Goes through addExecuteEvent, the same path as the two-argument form with a null value.
     */
    public static void addVehicleStatusEvent(@NonNull String eventName) {
        addExecuteEvent(eventName, null);
    }

    public static void addVehicleStatusEvent(@NonNull String eventName, AnalyticsValue analyticsValue) {
        if (analyticsValue == null) {
            analyticsValue = new AnalyticsValue();
        }
        if (sdkExtMap != null) {
            analyticsValue.getAll().putAll(sdkExtMap);
        }
        analyticsValue.put("channel", "0");
        initMessageId();
        AresSdk.trackExecute(eventName, analyticsValue.parse(), messageId);
        messageId = UUID.randomUUID().toString();
    }

    public static void addAllSdkExtParam(Map<String, String> map) {
        if (sdkExtMap == null) {
            sdkExtMap = new ConcurrentHashMap<>();
        }
        if (map != null) {
            sdkExtMap.putAll(map);
        }
    }

    /**
     * A null key or value makes ConcurrentHashMap.put throw NullPointerException, while
     * addAllSdkExtParam just skips a null map.
     */
    public static void addSdkExtParam(String key, String value) {
        if (sdkExtMap == null) {
            sdkExtMap = new ConcurrentHashMap<>();
        }
        sdkExtMap.put(key, value);
    }

    public static void addAppExtParam(String key, String value) {
        if (appExtMap == null) {
            appExtMap = new ConcurrentHashMap<>();
        }
        appExtMap.put(key, value);
    }


    public static void addAllAppExtParam(Map<String, String> map) {
        if (appExtMap == null) {
            appExtMap = new ConcurrentHashMap<>();
        }
        if (map != null) {
            appExtMap.putAll(map);
        }
    }

    public static void setTelephone(String telephone) {
        AresSdk.setTelephone(telephone);
    }

    public static void setUserId(String userId) {
        AresSdk.setUserId(userId);
    }


    public static void setCity(String city) {
        AresSdk.setCity(city);
    }

    public static void setLng(String lng) {
        AresSdk.setLng(lng);
    }

    public static void setLat(String lat) {
        AresSdk.setLat(lat);
    }

    public static void setVin(String vin) {
        AresSdk.setVin(vin);
    }

    public static void setKeyId(String keyId) {
        AresSdk.setKeyId(keyId);
    }


    public static void setVckVersion(String vckVersion) {
        AresSdk.setVckVersion(vckVersion);
    }

    public static void setExt(String ext) {
        AresSdk.setExt(ext);
    }

    /**
     * 已废弃
     */
    @Deprecated
    public static void setEncryptCallBack(EncryptCallBack encryptCallBack) {
        AresSdk.setEncryptCallBack(encryptCallBack);
    }

    /**
     * 已废弃
     */
    @Deprecated
    public static String getMessageId() {
        return messageId;
    }
}
