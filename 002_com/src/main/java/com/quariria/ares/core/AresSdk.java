package com.quariria.ares.core;

import android.content.Context;

import androidx.annotation.NonNull;

import com.quariria.ares.analytics.AresManagerImpl;
import com.quariria.ares.config.AresConfiguration;
import com.quariria.ares.encrypt.EncryptCallBack;

import java.util.Map;

public class AresSdk {

  /**
   * This is null until init or the first other call. ensureManager then fills it with a
   * NoOpAnalytics.
   */
  private static AresManager manager;

  /**
   * AresSdk 初始化
   * @param context 上下文
   * @param configuration Ares 配置类
   */
  public static void init(@NonNull Context context, @NonNull AresConfiguration configuration) {
    // A null or no-op manager is replaced, so init after earlier track calls still installs
    // AresManagerImpl. Calls made before init went to the no-op instance.
    if (!(manager instanceof AresManagerImpl)) {
      manager = new AresManagerImpl(context, configuration);
    }else {
      // Re-init forwards only the guid and the three URLs. The new configuration's app id, encrypt
      // callback and log flag are ignored.
      manager.updateAres(configuration.getGuid(), configuration.getUploadUrl(), configuration.getVehicleStatusUrl(), configuration.getConfigUrl());
    }
  }

  /**
   * 追踪点击事件
   * @param eventId 事件id
   * @param params 事件参数
   * @param pvExt Pv附带的参数,由其他Pv 事件带过来
   */
  public static void trackClick(String eventId, EventParams params, String pvExt) {
    ensureManager();
    // Null params pass a null map. An EventParams with nothing added passes an empty map.
    manager.addClickEvent(eventId, params == null ? null : params.getParams(), pvExt);
  }

  /**
   * 追踪执行事件
   * @param eventId 事件id
   * @param params 事件参数
   * @param pvExt Pv附带的参数,由其他Pv 事件带过来
   */
  public static void trackExecute(String eventId, EventParams params, String pvExt) {
    ensureManager();
    manager.addExecuteEvent(eventId, params == null ? null : params.getParams(), pvExt);
  }

  /**
   * 追踪车辆信息事件
   * @param eventId 事件id
   * @param params 事件参数
   * @param pvExt Pv附带的参数,由其他Pv 事件带过来
   */
  public static void trackVehicleInfo(String eventId, EventParams params, String pvExt) {
    ensureManager();
    manager.addVehicleInfoEvent(eventId, params == null ? null : params.getParams(), pvExt);
  }

  /**
   * 追踪页面打开事件
   * @param pageId 页面唯一表示
   * @param pvParams 页面参数
   * @param pvExt 手动传入带过来的参数
   */
  public static void trackPv(String pageId, Map<String, String> pvParams, String pvExt) {
    ensureManager();
    // Unlike the other track methods, this one hands the caller's map to the manager as it is.
    manager.addPvEvent(pageId, pvParams, pvExt);
  }

  /**
   * 设置城市
   * @param city 城市
   */
  public static void setCity(String city) {
    ensureManager();
    manager.setAnalyticsCity(city);
  }

  /**
   * 设置用户关联的手机号
   * @param telephone 手机号
   */
  public static void setTelephone(String telephone) {
    ensureManager();
    manager.setAnalyticsTelephone(telephone);

  }

  /**
   * 设置用户id
   * @param userId userId
   */
  public static void setUserId(String userId) {
    ensureManager();
    manager.setAnalyticsUserId(userId);
  }

  /**
   * 设置app端定位的当前经纬度，
   * @param lat
   */
  public static void setLat(String lat) {
    ensureManager();
    manager.setAnalyticsLat(lat);
  }


  /**
   * 设置app端定位的当前经纬度，
   * @param lng
   */
  public static void setLng(String lng) {
    ensureManager();
    manager.setAnalyticsLng(lng);
  }


  /**
   * 赋值vin,上报vin
   * @param vin vin
   */
  public static void setVin(String vin) {
    ensureManager();
    manager.setAnalyticsVin(vin);
  }


  /**
   * 设置keyId
   * @param keyId keyId
   */
  public static void setKeyId(String keyId) {
    ensureManager();
    manager.setAnalyticsKeyId(keyId);
  }


  /**
   * 设置vck版本名称
   * @param vckVersion
   */
  public static void setVckVersion(String vckVersion) {
    ensureManager();
    manager.setAnalyticsVckVersion(vckVersion);
  }


  /**
   * 其他拓展信息自行定义 put的key value值自己定
   * @param ext
   */
  public static void setExt(String ext) {
    ensureManager();
    manager.setAnalyticsExt(ext);
  }


  @Deprecated
  public static void setEncryptCallBack(EncryptCallBack callBack) {
    ensureManager();
    manager.setEncryptCallBack(callBack);
  }

  @Deprecated
  public static AresManager getManager() {
    // ensureManager means this never returns null, but before init it returns the no-op instance.
    ensureManager();
    return manager;
  }


  private static void ensureManager() {
    if (manager == null) {
      manager = new com.quariria.ares.core.noop.NoOpAnalytics();
    }
  }

}
