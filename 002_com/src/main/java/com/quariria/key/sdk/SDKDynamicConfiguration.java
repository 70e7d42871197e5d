/*
 * Holds two process-wide switches as static fields that any caller can read or change at run time:
 * vehicle status scanning, on by default, and reading the device identifier before connecting, off
 * by default. Nothing here persists them, so they return to these defaults when the process
 * restarts. @Keep stops code shrinking from removing or renaming the class, so its public getters
 * and setters keep their names.
 */
package com.quariria.key.sdk;

import androidx.annotation.Keep;

/**
 * 当前支持动态配置的项。
 */
@Keep
public class SDKDynamicConfiguration {
    /**
     * 是否打开车辆前台扫描。
     */
    private static  boolean enableVehicleStatus = true;

    /**
     * 是否打开连接前读取标识。
     */
    private static  boolean enableReadBleDevice = false;

    /**
     * 获取是否打开车辆前台扫描的状态。
     *
     * @return true:已打开扫描其他环境的车辆状态。false: 只进行当前车辆前台扫描。
     */
    public static boolean isEnableVehicleStatus() {
        return enableVehicleStatus;
    }

    /**
     * 设置开启或关闭扫描所有车辆。
     *
     * @param enabled true:扫描其他环境的车辆状态。false: 只进行当前车辆前台扫描。
     */
    public static void setEnableVehicleStatus(boolean enabled) {
        SDKDynamicConfiguration.enableVehicleStatus = enabled;
    }

    /**
     * 是否打开连接前读取标识。
     *
     * @return true:连接设备前读标识。false: 连接设备，不读取设备标识。
     */
    public static boolean isEnableReadBleDevice() {
        return enableReadBleDevice;
    }

    /**
     * 设置是否打开连接前读取标识。
     *
     * @param readBleDevice true:连接设备前读标识。false: 连接设备，不读取设备标识。
     */
    public static void setEnableReadBleDevice(boolean readBleDevice) {
        SDKDynamicConfiguration.enableReadBleDevice = readBleDevice;
    }
}
