/*
 * Defines string names used as lookup keys for the collect URLs, the configuration URL, the
 * collect switches, the collect step and the vehicle log settings; each key text is distinct, so
 * no two settings share a key.
 */
package com.quariria.key.components.dependence.dharma.constant;

/**
 * Constant KEY_ define
 */
public class DMKeyValue {


     /**
      * Each key text is its field name in lower case.
      */
     public static String KEY_BASE_COLLECT_URL = "key_base_collect_url";

     public static String KEY_VEHICLE_STATUS_COLLECT_URL = "key_vehicle_status_collect_url";

     public static String KEY_CONFIGURATION_URL = "key_configuration_url";

     public static String KEY_BASE_COLLECT_SWITCH = "key_base_collect_switch";

     public static String KEY_VEHICLE_STATUS_COLLECT_SWITCH = "key_vehicle_status_collect_switch";

     public static String KEY_VEHICLE_STATUS_COLLECT_STEP = "key_vehicle_status_collect_step";

     public static String KEY_VEHICLE_LOG_LEVEL = "key_vehicle_log_level";

     public static String KEY_VEHICLE_LOG_SWITCH = "key_vehicle_log_switch";
}
