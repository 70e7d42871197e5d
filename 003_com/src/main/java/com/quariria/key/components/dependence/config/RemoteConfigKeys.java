/*
 * Names the SharedPreferences keys under which StrategyCache stores its three URLs and five
 * integer settings, the integers as strings; the configurationUrl key holds the value
 * StrategyCache keeps in its uploadStrategyUrl field.
 */
package com.quariria.key.components.dependence.config;

/**
 * SharedPreferences keys for the cached collection strategy.
 */
public final class RemoteConfigKeys {

    public static String baseCollectUrl = "key_base_collect_url";
    public static String vehicleStatusCollectUrl = "key_vehicle_status_collect_url";
    public static String configurationUrl = "key_configuration_url";
    public static String baseCollectSwitch = "key_base_collect_switch";
    public static String vehicleStatusCollectSwitch = "key_vehicle_status_collect_switch";
    public static String vehicleStatusCollectStep = "key_vehicle_status_collect_step";
    public static String vehicleLogLevel = "key_vehicle_log_level";
    public static String vehicleLogSwitch = "key_vehicle_log_switch";
}
