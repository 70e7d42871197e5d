/*
 * Holds the settings an SDK start-up is built from: a guid, configuration, upload and
 * vehicle-status addresses, an app id, an encryption callback and a log switch. Builder gathers
 * values through chained setters, and build() copies each one into a new AresConfiguration.
 * AresSdk.init reads the guid and the three addresses back through the getters when a manager
 * already exists. The configuration's own setters stay public, so fields can still change after
 * building.
 */
package com.quariria.ares.config;

import com.quariria.ares.encrypt.EncryptCallBack;

/**
 * AresSDK 初始化的参数配置
 */

public class AresConfiguration {

  /**
   * Unlike the address fields, guid has no default, so getGuid returns null unless a value was
   * set.
   */
  private String guid;

  /**
   * Addresses and app id default to empty strings, so their getters return "" rather than null
   * when never set; an explicit null passed to a setter still replaces that default.
   */
  private String configUrl = "";
  private String uploadUrl = "";
  private String vehicleStatusUrl = "";
  private String app_id = "";
  /**
   * Stays null unless a callback is supplied.
   */
  private EncryptCallBack encryptCallBack;
  private boolean enableLog;

  public String getGuid() {
    return guid;
  }

  public void setGuid(String guid) {
    this.guid = guid;
  }

  public String getConfigUrl() {
    return configUrl;
  }

  public void setConfigUrl(String configUrl) {
    this.configUrl = configUrl;
  }

  public String getUploadUrl() {
    return uploadUrl;
  }

  public void setUploadUrl(String uploadUrl) {
    this.uploadUrl = uploadUrl;
  }

  public String getVehicleStatusUrl() {
    return vehicleStatusUrl;
  }

  public void setVehicleStatusUrl(String vehicleStatusUrl) {
    this.vehicleStatusUrl = vehicleStatusUrl;
  }

  public String getAppId() {
    return app_id;
  }

  public void setAppId(String app_id) {
    this.app_id = app_id;
  }

  public EncryptCallBack getEncryptCallBack() {
    return encryptCallBack;
  }

  public void setEncryptCallBack(EncryptCallBack encryptCallBack) {
    this.encryptCallBack = encryptCallBack;
  }

  public void setEnableLog(boolean enableLog) {
    this.enableLog = enableLog;
  }

  public boolean isEnableLog() {
    return enableLog;
  }

  /**
   * Collects values before creating a configuration; its defaults mirror the outer class, so
   * anything left unset arrives with the same default.
   */
  public static class Builder {

    private String guid;
    private String configUrl = "";  // 配置地址
    private String uploadUrl = ""; // host
    private String vehicleStatusUrl = "";
    private String app_id = "";
    private EncryptCallBack encryptCallBack;
    private boolean enableLog;

    public Builder() {
    }

    public String getGuid() {
      return guid;
    }

    public Builder setGuid(String guid) {
      this.guid = guid;
      return this;
    }

    public Builder setConfigUrl(String configUrl) {
      this.configUrl = configUrl;
      return this;
    }

    public Builder setUploadUrl(String uploadUrl) {
      this.uploadUrl = uploadUrl;
      return this;
    }

    public Builder setVehicleStatusUrl(String vehicleStatusUrl) {
      this.vehicleStatusUrl = vehicleStatusUrl;
      return this;
    }

    public Builder setAppId(String app_id) {
      this.app_id = app_id;
      return this;
    }

    public Builder setEncryptCallBack(EncryptCallBack encryptCallBack) {
      this.encryptCallBack = encryptCallBack;
      return this;
    }

    /**
     * 是否打印日志到终端
     * @param enableLog true 打印, false 不打印
     * @return Builder
     */
    public Builder setLogEnable(boolean enableLog){
      this.enableLog = enableLog;
      return this;
    }

    /**
     * Creates a fresh configuration on each call, so one builder can yield several instances, and
     * later builder calls do not change one already built.
     */
    public AresConfiguration build() {
      AresConfiguration configuration = new AresConfiguration();
      configuration.setGuid(this.guid);
      configuration.setUploadUrl(this.uploadUrl);
      configuration.setConfigUrl(configUrl);
      configuration.setVehicleStatusUrl(this.vehicleStatusUrl);
      configuration.setAppId(this.app_id);
      configuration.setEncryptCallBack(this.encryptCallBack);
      // The builder's setLogEnable value lands here; the outer class names the setter
      // setEnableLog.
      configuration.setEnableLog(this.enableLog);

      return configuration;
    }
  }
}
