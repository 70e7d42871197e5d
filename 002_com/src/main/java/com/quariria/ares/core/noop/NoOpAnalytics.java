/*
 * Implements AresManager with every method body empty, so event calls, profile setters such as
 * city or user id, remote config reloads, the encryption callback and server updates are all
 * accepted and dropped without any effect.
 */
package com.quariria.ares.core.noop;

import com.quariria.ares.core.AresManager;
import com.quariria.ares.encrypt.EncryptCallBack;

import java.util.Map;

/**
 * Holds no fields, so instances carry no state, and calls in any order or with null arguments
 * simply return.
 */
public class NoOpAnalytics implements AresManager {


    @Override
    public void addPvEvent(String eventId, Map<String, String> eventMap, String tagLevelCode) {

    }

    @Override
    public void addClickEvent(String eventId, Map<String, String> eventMap, String tagLevelCode) {

    }

    @Override
    public void addExecuteEvent(String eventId, Map<String, String> eventMap, String tagLevelCode) {

    }

    @Override
    public void addVehicleInfoEvent(String eventId, Map<String, String> eventMap, String tagLevelCode) {

    }

    @Override
    public void setAnalyticsCity(String city) {

    }

    @Override
    public void setAnalyticsTelephone(String telephone) {

    }

    @Override
    public void setAnalyticsUserId(String userId) {

    }


    @Override
    public void setAnalyticsLat(String lat) {

    }

    @Override
    public void setAnalyticsLng(String lng) {

    }

    @Override
    public void setAnalyticsVin(String vin) {

    }

    @Override
    public void setAnalyticsKeyId(String keyId) {

    }

    @Override
    public void setAnalyticsVckVersion(String vckVersion) {

    }

    @Override
    public void setAnalyticsExt(String ext) {

    }

    @Override
    public void reloadRemoteConfig() {

    }

    @Override
    public void setEncryptCallBack(EncryptCallBack encryptCallBack) {

    }



    /**
     * Takes the server address and app settings but keeps none of them, so nothing can read them
     * back later.
     */
    @Override
    public void updateAres(String ip, String port, String appId, String apiVersion) {
    }

}
