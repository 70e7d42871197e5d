/*
 * Carries an upload strategy: collection switches, the upload and strategy URLs, app id,
 * environment, collection step and vehicle log settings. Callers fill it through setters and read
 * it through getters. isValid looks only at the three URL fields. toString writes the fields as
 * JSON whose keys are the field names, so renaming a field changes that shape.
 */
package com.quariria.key.components.implementation.http.response.bean;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.quariria.key.util.TextUtils;

public class StrategyBean {
    // 基准数据开关
    private int baseCollectSwitch;
    // 车辆状态数据开关
    private int vehicleStatusCollectSwitch;
    // 基准数据上传地址
    private String baseCollectUrl;
    // 车辆状态数据上传地址
    private String vehicleStatusCollectUrl;
    // 获取上传策略地址
    private String uploadStrategyUrl;
    /**
     * appId has no effect on isValid.
     */
    private String appId;
    /**
     * env is stored as given; no range is checked here.
     */
    private int env;

    //车辆状态数据采集步长
    private int vehicleStatusCollectStep;
    //车控打印日志级别
    private int vehicleLogLevel;
    //车控日志开关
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

    /**
     * True only when each of baseCollectUrl, uploadStrategyUrl and vehicleStatusCollectUrl passes
     * TextUtils.isNotEmpty. The switches, appId, env, step and log fields are ignored. For
     * example, all three URLs set with both switches at 0 still counts as valid, but a missing
     * uploadStrategyUrl makes it false.
     */
    public boolean isValid() {
        return TextUtils.isNotEmpty(getBaseCollectUrl())
                && TextUtils.isNotEmpty(getUploadStrategyUrl())
                && TextUtils.isNotEmpty(getVehicleStatusCollectUrl());
    }

    /**
     * The step is returned as stored; zero or negative values are not rejected here.
     */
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

    @NonNull
    @Override
    public String toString() {
        Gson gson = new Gson();
        // Int fields are always present in the output, with 0 when unset; null strings are left
        // out by Gson's default.
        return gson.toJson(this);
    }
}
