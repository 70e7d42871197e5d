/*
 * Holds collection settings: three int switches, three URLs, an appId, env, a collect step and two
 * vehicle log settings, filled through plain setters. isValid judges the bean only by its three
 * URLs. toString renders the whole object as JSON through Gson.
 */
package com.quariria.key.components.implementation.http.response.bean;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.quariria.key.util.TextUtils;

public class StrategyBean {
    /**
     * The int switch, level and step fields default to 0 when never set, and no range is enforced
     * on them here.
     */
    private int baseCollectSwitch;
    private int vehicleStatusCollectSwitch;
    private int logCollectSwitch;
    private String baseCollectUrl;
    private String vehicleStatusCollectUrl;
    private String uploadStrategyUrl;
    private String appId;
    private int env;
    private int vehicleStatusCollectStep;
    private int vehicleLogLevel;
    private int vehicleLogSwitch;

    public int getBaseCollectSwitch() {
        return baseCollectSwitch;
    }

    public void setBaseCollectSwitch(int baseCollectSwitch) {
        this.baseCollectSwitch = baseCollectSwitch;
    }

    public int getVehicleStatusCollectSwitch() {
        return vehicleStatusCollectSwitch;
    }

    public void setVehicleStatusCollectSwitch(int vehicleStatusCollectSwitch) {
        this.vehicleStatusCollectSwitch = vehicleStatusCollectSwitch;
    }

    public int getLogCollectSwitch() {
        return logCollectSwitch;
    }

    public String getBaseCollectUrl() {
        return baseCollectUrl;
    }

    public void setBaseCollectUrl(String baseCollectUrl) {
        this.baseCollectUrl = baseCollectUrl;
    }

    public String getVehicleStatusCollectUrl() {
        return vehicleStatusCollectUrl;
    }

    public void setVehicleStatusCollectUrl(String vehicleStatusCollectUrl) {
        this.vehicleStatusCollectUrl = vehicleStatusCollectUrl;
    }

    public String getUploadStrategyUrl() {
        return uploadStrategyUrl;
    }

    public void setUploadStrategyUrl(String uploadStrategyUrl) {
        this.uploadStrategyUrl = uploadStrategyUrl;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public int getEnv() {
        return env;
    }

    public void setEnv(int env) {
        this.env = env;
    }

    public int getVehicleStatusCollectStep() {
        return vehicleStatusCollectStep;
    }

    public void setVehicleStatusCollectStep(int vehicleStatusCollectStep) {
        this.vehicleStatusCollectStep = vehicleStatusCollectStep;
    }

    public int getVehicleLogLevel() {
        return vehicleLogLevel;
    }

    public void setVehicleLogLevel(int vehicleLogLevel) {
        this.vehicleLogLevel = vehicleLogLevel;
    }

    public int getVehicleLogSwitch() {
        return vehicleLogSwitch;
    }

    public void setVehicleLogSwitch(int vehicleLogSwitch) {
        this.vehicleLogSwitch = vehicleLogSwitch;
    }

    /**
     * 校验数据有效性, 不保证值的有效
     *
     * @return true 有效, 否则 false
     */
    public boolean isValid() {
        // Stops at the first URL that fails TextUtils.isNotEmpty. Switches, appId, env and the
        // numeric settings are not checked, so a bean with all three URLs set and every switch at
        // 0 still returns true.
        return TextUtils.isNotEmpty(getBaseCollectUrl())
                && TextUtils.isNotEmpty(getUploadStrategyUrl())
                && TextUtils.isNotEmpty(getVehicleStatusCollectUrl());
    }

    @NonNull
    @Override
    public String toString() {
        // Builds a new Gson on each call. By Gson's default, null fields are omitted while unset
        // ints appear as 0, so a bean with only appId set prints appId plus seven zero-valued
        // numbers.
        return new Gson().toJson(this);
    }
}
