/*
 * Holds the class names, manifest meta-data key, method names and brand string that XiaomiWrapper
 * uses to reach an optional keep-alive library through reflection.
 */
package com.quariria.key.alive.third.xiaomi;

public class XiaoMiConstants {
  public static final String XIAOMI_CLS_PACKAGE_FULL_NAME =
      "com.quariria.vck.third.xiaomi.XiaoMiAliveWrapper";

  public static final String DEVICE_BEAN_FULL_NAME = "com.quariria.vck.third.DeviceBean";

  public static final String QUARIRIA_THIRD_COMPANY_META = "com.quariria.alive.third.company";

  public static final String INIT_XIAOMI_SDK = "init";

  /**
   * Same string as IS_HAVE_REGISTER; both name the reflected registration-status method.
   */
  public static final String IS_REGISTER = "hasIssuedRegister";

  public static final String ADD_BIND_DEVICE = "registerConfig";

  public static final String REMOVE_BIND_DEVICE = "unRegisterConfig";

  public static final String IS_HAVE_REGISTER = "hasIssuedRegister";

  public static final String IS_XIAOMI_PHONE = "isXiaomiPhone";

  public static final String BRAND_XIAOMI = "xiaomi";
}
