/*
 * Deprecated list of run environments, each carrying a fixed integer code returned by getCode; the
 * codes are not consecutive.
 */
package com.quariria.ares.core;

/**
 * deprecated AresSDK 的运行环境
 */
@Deprecated
public enum AresEnvironment {

  /**
   * 自定义配置地址
   */
  CUSTOM_URL(0),
  /**
   * 开发环境
   */
  DEVELOPMENT(1),
  /**
   * 生产环境
   */
  PRODUCTION(2),
  /**
   * 预发环境
   */

  PRE_PRODUCTION(100),
  ;

  private AresEnvironment(int code) {
    this.code = code;
  }


  private int code;

  public int getCode() {
    return this.code;
  }

}
