package com.quariria;

import com.quariria.key.sdk.SDKFeature;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.quariria";
  @Deprecated
  public static final String APPLICATION_ID = "com.quariria";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "Quariria";
  public static final int VERSION_CODE = 23;
  public static final String VERSION_NAME = "3.0.0";
  public static final int LOG_LEVEL = 1;
  public static final Boolean FEATURE_RUNTIME_CHECK = true;
  public static final SDKFeature.FEATURE_SECURITY_TYPE FEATURE_SECURITY_TYPE_2 = SDKFeature.FEATURE_SECURITY_TYPE.QuariRiaTA_AES;
  public static final String BUILD_COMMID_ID = "348f15180";
  public static final String BUILD_DATE = "20220914-14:55";
  public static final String BUILD_INFO = "release/3.0.0_avp_20220914-14:55_3.0.0_20211025-155-g348f15180_997_348f15180";
  public static final int FEATUEBLE_BLE_MTU_SIZE = 203;
  public static final String FEATURE_BLE_PERIPHERAL_PREFIX = "GAC";
  public static final int FEATURE_EVENT_TRACKING = 2;
  public static final String FEATURE_HTTP_PATH = "/v3/quariria/business_operation";
  public static final int FEATURE_HTTP_SIGNATURE_TYPE = 0;
  public static final Boolean FEATURE_IS_LEGACY_VERSION = false;
  public static final int FEATURE_OFFLINE_USAGE_TIME = 50;
  public static final String SDK_CONFIG_GET_URL = "http://203.0.113.10:8000/idk-config/item/sdk/list/";
}
