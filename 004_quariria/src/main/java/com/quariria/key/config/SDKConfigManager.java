/*
 * A static facade for SDK settings that keeps no state except UUID constants. Seventeen getters
 * forward to QuaririaSdkConfig on every call, two read SDKDynamicConfiguration, two read the
 * VehicleDebugConfig singleton, six return fixed BLE UUID strings and two return constant ints.
 * Changing a source class therefore changes these results without touching callers.
 * isMultiPeripheralMultiConnect is the only getter that derives a value.
 */
package com.quariria.key.config;

import com.quariria.key.components.dependence.vehicledebug.VehicleDebugConfig;
import com.quariria.key.sdk.SDKDynamicConfiguration;
import com.quariria.key.sdk.TaCryptoTypes;

/**
 * 集中提供SDK的各项配置
 *
 * @hide
 */

@SuppressWarnings("TypeMayBeWeakened")
public class SDKConfigManager {

    // 蓝牙标准配置 UUID定义
    private static final String BLE_SERVICE_UUID = "0000fff0-0000-1000-8000-00805f9b34fb";
    private static final String BLE_CHARACTERISTIC_WRITE_UUID = "0000fff1-0000-1000-8000-00805f9b34fb";
    private static final String BLE_CHARACTERISTIC_NOTIFY_UUID = "0000fff2-0000-1000-8000-00805f9b34fb";
    /**
     * Unlike the other UUIDs this one is public and has no getter, so it is read as the field
     * itself.
     */
    public static final String BLE_CHARACTERISTIC_DESCRIPTOR_UUID = "00002902-0000-1000-8000-00805f9b34fb";
    private static final String STB_BLE_SERVICE_UUID = "0000ffa0-0000-1000-8000-00805f9b34fb";
    private static final String BLE_PAIR_STATUS_SERVICE_UUID = "0000ffe0-0000-1000-8000-00805f9b34fb";
    private static final String BLE_PAIR_STATUS_CHARACTERISTIC_UUID = "0000ffe1-0000-1000-8000-00805f9b34fb";

    /**
     * sdk是否传统版本
     */
    public static boolean isLegacyVersion() {
        // Most getters here pass straight through to QuaririaSdkConfig or SDKDynamicConfiguration,
        // so callers depend on only this class.
        return QuaririaSdkConfig.isLegacyVersion();
    }

    /**
     * 是否支持debug模式
     */
    public static boolean isSupportDebug() {
        return QuaririaSdkConfig.isSupportDebug();
    }

    public static int getBleNameType() {
        return QuaririaSdkConfig.getBleNameType();
    }

    /**
     * 是否监听车辆状态
     */
    public static boolean isEnableVehicleStatus() {
        // Read from SDKDynamicConfiguration instead of QuaririaSdkConfig, so it reflects whatever
        // that class holds at the moment of the call.
        return SDKDynamicConfiguration.isEnableVehicleStatus();
    }


    /**
     * 是否读取蓝牙设备
     */
    public static boolean isEnableReadBleDevice() {
        return SDKDynamicConfiguration.isEnableReadBleDevice();
    }

    /**
     * 获取服务器path
     * @return String
     */
    public static String getSdkServerPath() {
        // Forwards the same QuaririaSdkConfig value that QuaririaVersionInfo reads directly as the
        // cloud-version path.
        return QuaririaSdkConfig.getSdkServerPath();
    }

    /**
     * 获取http内容签名类型
     */
    public static int getHttpSignatureType() {
        // A constant, not read from any configuration, so changing the signature type means
        // editing this method.
        return 0;
    }

    /*
    获取埋点内容签名类型
    */
    public static int getEventTrackType() {
        // Also a fixed value rather than configuration, unlike the neighbouring getters.
        return 2;
    }


    public static int getRtcCalibrateType() {
        return QuaririaSdkConfig.getRtcCalibrateType();
    }

    /**
     * 获取蓝牙名称前缀
     *
     * @return String蓝牙前缀
     */
    public static String getBlePeripheralPrefix() {
        // The getter name differs from the QuaririaSdkConfig method it calls; the value is passed
        // through unchanged.
        return QuaririaSdkConfig.getBleNamePrefix();
    }


    /**
     * 获取激活类型
     */
    public static int getActivateType() {
        return QuaririaSdkConfig.getActivationType();
    }

    /**
     * 获取离线使用时间
     */
    public static int getOfflineUsageTime() {
        return QuaririaSdkConfig.getOfflineUsageTime();
    }

    /**
     * 获取默认蓝牙数据交换service UUID
     */
    public static String getBleServiceUUID() {
        return BLE_SERVICE_UUID;
    }

    /**
     * 获取STB数据交换service UUID
     */
    public static String getStbBleServiceUUID() {
        return STB_BLE_SERVICE_UUID;
    }

    /**
     * 获取默认蓝牙数据交换写 UUID
     */
    public static String getBleCharacteristicWriteUUID() {
        return BLE_CHARACTERISTIC_WRITE_UUID;
    }

    /**
     * 获取默认蓝牙数据交换读 UUID
     */
    public static String getBleCharacteristicNotifyUUID() {
        return BLE_CHARACTERISTIC_NOTIFY_UUID;
    }

    /**
     * 获取蓝牙配对状态查询 service UUID
     */
    public static String getBlePairStatusServiceUuid() {
        return BLE_PAIR_STATUS_SERVICE_UUID;
    }

    /**
     * 获取蓝牙配对状态查询 characteristic  UUID
     */
    public static String getBlePairStatusCharacteristicUuid() {
        return BLE_PAIR_STATUS_CHARACTERISTIC_UUID;
    }

    /**
     * 获取mtusize
     */
    public static int getMTUSize() {
        // Forwarded as is, with no range check on the MTU here.
        return QuaririaSdkConfig.getBleMtuSize();
    }

    /**
     * 获取蓝牙定位类型
     */
    public static int getBleLocationType() {
        // This value also feeds isMultiPeripheralMultiConnect, where 4 is the only value that
        // gives true.
        return QuaririaSdkConfig.getBleLocationType();
    }

    public static int getBleAdvertisingType() {
        return QuaririaSdkConfig.getBleAdvertisingType();
    }

    /**
     * 获取个性化设置配置
     *
     * @return int
     */
    public static int getPersonalizationSettingType() {
        return QuaririaSdkConfig.getPersonalizationSettingType();
    }

    /**
     * 获取gatt version
     */
    public static int getGattVersion() {
        return QuaririaSdkConfig.getGattVersion();
    }

    /**
     * 获取安全算法类型
     */
    public static TaCryptoTypes.CryptoType getSecurityType() {
        return QuaririaSdkConfig.getSecurityType();
    }

    /**
     * 获取多蓝牙（定位类型4为多蓝牙多连接）
     */
    public static boolean isMultiPeripheralMultiConnect() {
        // Derived from getBleLocationType: a location type of 4 gives true, and any other value,
        // such as 3, gives false.
        if (SDKConfigManager.getBleLocationType() == 4) {
            return true;
        }
        return false;
    }

    /**
     * 获取车端调试日志开关
     *
     * @return boolean 车端调试日志开关
     */
    public static boolean isEnableVehicleDebug() {
        // Asks the VehicleDebugConfig singleton on every call, with nothing cached, so a switch
        // changed there shows up here at once.
        return VehicleDebugConfig.getInstance().isVehicleLogEnabled();
    }

    /**
     * 获取车端调试日志级别
     *
     * @return int 车端调试日志级别
     */
    public static int getVehicleDebugLogLevel() {
        return VehicleDebugConfig.getInstance().getVehicleLogLevel();
    }

    /**
     * 是否进行调试检查
     *
     * @return boolean 是否进行调试检查
     */
    public static boolean isDebuggingCheck() {
        // These three environment-check flags all come from QuaririaSdkConfig, with no local
        // defaults.
        return QuaririaSdkConfig.isDebuggingCheck();
    }

    /**
     * 是否进行hook检查
     *
     * @return boolean 是否进行hook检查
     */
    public static boolean isHookCheck() {
        return QuaririaSdkConfig.isHookCheck();
    }

    /**
     * 是否进行环境检查
     *
     * @return boolean 是否进行环境check检查
     */
    public static boolean isRuntimeCheck() {
        // The forwarded QuaririaSdkConfig method is spelled isRunTimeCheck, with a capital T,
        // unlike this getter.
        return QuaririaSdkConfig.isRunTimeCheck();
    }
}
