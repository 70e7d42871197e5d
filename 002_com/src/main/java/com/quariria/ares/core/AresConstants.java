/*
 * Shared constants: two channel codes, four numeric environment levels, and per-environment
 * collect and uploadStrategy addresses. The address fields are public static but not final, so any
 * code can reassign them at runtime, and readers get whatever value is current.
 */
package com.quariria.ares.core;

public class AresConstants {

  public static final String CHANNEL_SDK = "0";
  public static final String CHANNEL_APP = "1";

  /**
   * Levels run 1 to 4 as plain ints, separate from AresEnvironment, whose codes are 0, 1, 2 and
   * 100.
   */
  public static final int DEVELOPMENT = 1;
  public static final int UAT = 2;
  public static final int PRE_PRODUCTION = 3;
  public static final int PRODUCTION = 4;

  /**
   * 数据上报地址
   */
  public static String DEVELPMENT_DATA_URL = "http://test.analytics.example:8777/analysis/apis/v3/collect";
  public static String PREPRODUCTION_DATA_URL = "http://uat.analytics.example:8777/analysis/apis/v3/collect";
  public static String PRODUCTION_DATA_URL = "http://pro.analytics.example:8777/analysis/apis/v3/collect";
  public static  String GAC_A26_PRODUCTION_DATA_URL = "https://release.partner.example/analysis/apis/v3/collect";
  /**
   * 远程配置地址
   */
  public  static String DEVELOPMENT_CONFIGURATION_URL = "http://test.analytics.example:8777/analysis/apis/v3/uploadStrategy";
  public   static String PREPRODUCTION_CONFIGURATION_URL = "http://uat.analytics.example:8777/analysis/apis/v3/uploadStrategy";
  public   static String PRODUCTION_CONFIGURATION_URL = "http://pro.analytics.example:8777/analysis/apis/v3/uploadStrategy";
  public   static String GAC_A26_PRODUCTION_CONFIGURATION_URL = "https://release.partner.example/analysis/apis/v3/uploadStrategy";
}
