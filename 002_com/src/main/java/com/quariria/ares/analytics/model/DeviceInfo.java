package com.quariria.ares.analytics.model;

/**
 * Device and app facts for the analytics records. DeviceInfoUtils.fillDeviceInfo sets the
 * camel-case fields, which AnalyticsBase.initNative copies into AresBasicModel (nothing fills the
 * snake-case ones), and the whole object goes to the native layer as JSON in policyPayload.
 */
public class DeviceInfo {

  /**
   * Field names are the JSON keys in policyPayload, so renaming a field changes what the native
   * layer receives.
   */
  public String platform;
  public String appVersionName;
  public String appVersionCode;
  public String osName;
  public String osVersion;
  public String deviceName;
  public String screenSize;
  public String sdkVersion;
  public String timestamp;
  public String packageName;
  public String ipAddress;
  public String identity;
  public String distinctId;
  public String deviceModel;

  /**
   * fillDeviceInfo never sets these snake-case fields. They stay null unless other code assigns
   * them.
   */
  public String app_version;
  public String app_build;
  public String os_plant;
  public String os_version;
  public String guid;
  public String resolution_ratio;
  public String sdk_version;
  public String project_id;
  public String ip;
  public String imsi;
  public String app_device;
  public String machine;
}
