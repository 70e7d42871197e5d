package com.quariria.ares.analytics.model;

/**
 * Plain holder with public fields and no constructor, so every string starts null and enableLog
 * false until assigned.
 */
public final class AresBasicModel {

  //分析平台的地址
  public String upload_url;
  //远程策略配置地址
  public String strategy_url;
  //本地日志文件地址
  public String localFilePath;
  //数据存储地址
  public String databasePath;
  //分析版本
  public String sdk_version;
  //应用Id
  public String app_id;
  //应用版本
  public String app_version;
  //应用内部版本
  public String app_build;
  //设置用户自定义的唯一设备ID
  public String guid;
  //系统版本
  public String os_version;
  //系统平台
  public String os_plant;
  //应用机型
  public String machine;
  //应用设备
  public String app_device;
  //项目id
  public String project_id;
  //IP
  public String ip;
  //IMSI
  public String imsi;
  //分析版本
  public String ares_version;
  //分辨率
  public String resolution_ratio;

  public String ext_data_url;

  public boolean enableLog;

  public String policyPayload;
}
