/*
 * Holds default settings as static fields: switch values where 1 means on and 0 means off, default
 * switch states, a log level, a collect step and three endpoint URLs.
 */
package com.quariria.key.components.dependence.dharma.constant;

/**
 * Constant
 */

public class DMConstant {

    /**
     * Fields are not final, so an assignment anywhere changes the value that every later reader
     * sees.
     */
    public static int SWITCH_OPEN = 1;

    public static int SWITCH_CLOSE = 0;

    public static int DEFAULT_UPLOAD_SWITCH = 1;

    public static int DEFAULT_VEHICLE_STATUS_UPLOAD_SWITCH = 1;

    public static int DEFAULT_VEHICLE_LOG_SWITCH = 0;

    public static int DEFAULT_VEHICLE_LOG_LEVEL = 3;

    public static int DEFAULT_VEHICLE_STATUS_COLLECT_STEP = 10;

    public static String DEFAULT_UPLOAD_URL = "http://uat-dk.vendor.example:8777/vendor-analysis/apis/v3/collect";

    public static String DEFAULT_VEHICLE_STATUS_UPLOAD_URL = "http://uat-dk.vendor.example:8777/vendor-analysis/apis/v3/collect";

    public static String DEFAULT_CONFIGURATION_URL = "http://uat-dk.vendor.example:8777/vendor-analysis/apis/v3/uploadStrategy";
}
