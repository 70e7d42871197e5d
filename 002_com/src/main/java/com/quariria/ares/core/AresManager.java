package com.quariria.ares.core;

import com.quariria.ares.encrypt.EncryptCallBack;

import java.util.Map;

/**
 * {@link AresSdk} 使用的分析管理接口
 */

public interface AresManager {

  /**
   * page view 事件
   * @param pageId pageId
   * @param pvParams pvParams
   * @param pvExt pvExt
   */
  void addPvEvent(String pageId, Map<String, String> pvParams, String pvExt);

  /**
   * 点击事件
   * @param eventId eventId
   * @param params params
   * @param pvExt pvExt
   */
  void addClickEvent(String eventId,Map<String, String> params,String pvExt);

  /**
   * 执行事件
   * @param eventId eventId
   * @param params params
   * @param pvExt pvExt
   */
  void addExecuteEvent(String eventId,Map<String, String> params,String pvExt);

  /**
   * vehicle info 信息事件
   * @param eventId eventId
   * @param params params
   * @param pvExt pvExt
   */
  void addVehicleInfoEvent(String eventId,Map<String, String> params,String pvExt);

  /**
   * 设置城市
   * @param city 城市
   */
  public void setAnalyticsCity(String city);

  /**
   * 设置用户关联的手机号
   * @param telephone 手机号
   */
  void setAnalyticsTelephone(String telephone);

  /**
   * 设置用户id
   * @param userId userId
   */
  void setAnalyticsUserId(String userId);

  /**
   * 设置app端定位的当前经纬度，
   * @param lat  lat
   */
  void setAnalyticsLat(String lat);

  /**
   * 设置app端定位的当前经纬度，
   * @param lng
   */
  void setAnalyticsLng(String lng);

  /**
   * 赋值vin,上报vin
   * @param vin vin
   */
  void setAnalyticsVin(String vin);

  /**
   * 设置keyId
   * @param keyId keyId
   */
  void setAnalyticsKeyId(String keyId);

  /**
   * 设置vck版本名称
   * @param vckVersion vckVersion
   */
  void setAnalyticsVckVersion(String vckVersion);

  /**
   * 其他拓展信息自行定义 put的key value值自己定
   * @param ext ext
   */
  void setAnalyticsExt(String ext);


  /**
   * 手动刷新远程配置
   */
  void reloadRemoteConfig();


  /**
   * 设置加密回调
   * @param netEncryptCallBack 加密回调类
   */
  public void setEncryptCallBack(EncryptCallBack netEncryptCallBack);

  /**
   * Argument order is guid, uploadUrl, vehicleStatusUrl, configUrl. AresSdk.init passes them in
   * this order when an AresManagerImpl already exists. All four are strings, so swapped arguments
   * still compile. Other configuration fields are not part of this update.
   */
  void updateAres(String guid, String uploadUrl, String vehicleStatusUrl, String configUrl);

}
