/*
 * Gives the SDK one place to read its settings. Most getters pass through to QuaririaSdkConfig,
 * the vehicle status and BLE device reading switches come from SDKDynamicConfiguration, and the
 * vehicle log switch and level come from the Dharma singleton. The BLE UUIDs for the vehicle, the
 * central screen and the charging pile are fixed strings in this class, and the HTTP signature and
 * event track types are fixed numbers, so no configuration source changes them.
 * isMultiPeripheralMultiConnect is the only derived value and is built on getBleLocationType. All
 * members are static and the only fields are final strings.
 */
package com.quariria.key.config;

import com.quariria.key.components.dependence.dharma.Dharma;
import com.quariria.key.config.ble.BleLocationType;
import com.quariria.key.sdk.SDKDynamicConfiguration;
import com.quariria.key.sdk.SDKFeature;

/**
 * Static facade: each getter reads QuaririaSdkConfig, SDKDynamicConfiguration or Dharma on every
 * call and caches nothing, so later changes to those sources show up on the next call.
 */
public class SDKConfigManager {

    // 旧版本标识
    public static boolean isLegacyVersion() {
        return QuaririaSdkConfig.isLegacyVersion();
    }

    // 是否支持SDK内部输出日志
    public static boolean isSupportDebug() {
        return QuaririaSdkConfig.isSupportDebug();
    }

    /**
     * ble设备名称规则，决定了ble蓝牙Local Name的组成，取值见 PeripheralNameType
     */
    public static int getBleNameType(){
        return QuaririaSdkConfig.getBleNameType();
    }

    /**
     * 是否启用车身状态查询
     */
    public static boolean isEnableVehicleStatus(){
        // Comes from SDKDynamicConfiguration, not QuaririaSdkConfig.
        return SDKDynamicConfiguration.isEnableVehicleStatus();
    }

    /**
     * 是否启用读取周边ble设备功能
     */
    public static boolean isEnableReadBleDevice(){
        return SDKDynamicConfiguration.isEnableReadBleDevice();
    }

    // SDK服务端路径
    public static String getSdkServerPath() {
        return QuaririaSdkConfig.getSdkServerPath();
    }

    // http请求时签名的种类
    public static int getHttpSignatureType() {
        // Fixed at 0. QuaririaSdkConfig is not read here, so changing the SDK configuration does
        // not change the signature type.
        return 0;
    }

    // 激活及灌肯时，日志上传通道的类型
    public static int getEventTrackType() {
        // Fixed at 2 and not read from any configuration source.
        return 2;
    }

    // RTC校准类型，取值见 RtcCalibrationType
    public static int getRtcCalibrateType() { return QuaririaSdkConfig.getRtcCalibrateType(); }

    // 外租BLE设备的Local Name前缀
    public static String getBlePeripheralPrefix() {
        return QuaririaSdkConfig.getBleNamePrefix();
    }

    /**
     * 外租APP选择激活及灌肯的模式，取值见 ActivationType
     */
    public static int getActivateType() {
        return QuaririaSdkConfig.getActivationType();
    }

    /**
     * 限制激活及灌肯后离线使用车钥匙的时间。
     */
    public static int getOfflineUsageTime() {
        return QuaririaSdkConfig.getOfflineUsageTime();
    }

    /**
     *  车端日志开关是否打开
     */
    public static boolean isEnableVehicleDebug() {
        // Read from the Dharma singleton on each call. It follows the vehicle-side log switch, not
        // the SDK's own isSupportDebug flag.
        return Dharma.getInstance().isVehicleLogSwitchOpen();
    }
    // 当前车端debug日志等级
    public static int getVehicleDebugLogLevel(){
        return Dharma.getInstance().getVehicleLogLevel();
    }

        // ble服务uuid, APP内置的是车端用的服务UUID，是不经过外租APP修改的, 内置值 0000fff0-0000-1000-8000-00805f9b34fb
    public static String getBleServiceUUID() {
        // Returns the private constant declared below. The UUID getters have no setter or
        // configuration call behind them.
        return BLE_SERVICE_UUID;
    }

    // 中央屏ble服务uuid, APP内置的是车端用的服务UUID，是不经过外租APP修改的，内置值 0000ffa0-0000-1000-8000-00805f9b34fb
    public static String getStbBleServiceUUID() {
        return STB_BLE_SERVICE_UUID;
    }

    // ble特征写uuid, APP内置的是车端用的服务UUID，是不经过外租APP修改的，内置值 0000fff1-0000-1000-8000-00805f9b34fb
    public static String getBleCharacteristicWriteUUID() {
        return BLE_CHARACTERISTIC_WRITE_UUID;
    }

    // ble特征通知uuid, APP内置的是车端用的服务UUID，是不经过外租APP修改的，内置值 0000fff2-0000-1000-8000-00805f9b34fb
    public static String getBleCharacteristicNotifyUUID() {
        return BLE_CHARACTERISTIC_NOTIFY_UUID;
    }

    // 充电桩ble 配对服务的uuid
    public static String getBlePairStatusServiceUuid() {
        return BLE_PAIR_STATUS_SERVICE_UUID;
    }

    // 充电桩ble 配对特征的uuid
    public static String getBlePairStatusCharacteristicUuid() {
        return BLE_PAIR_STATUS_CHARACTERISTIC_UUID;
    }

    // Gatt协商的目标MTU大小
    public static int getMTUSize(){
        return QuaririaSdkConfig.getBleMtuSize();
    }

    // BLE Location 的定位模式，是SDK通过蓝牙找寻车端的方式，取值见 BleLocationType
    public static int getBleLocationType() {
        // isMultiPeripheralMultiConnect depends on this value.
        return QuaririaSdkConfig.getBleLocationType();
    }

    // BLE Advertising 的BLE广播模式，是指的车端的搜索模式
    // 类型1，类型2，类型3
    public static int getBleAdvertisingType(){
        return QuaririaSdkConfig.getBleAdvertisingType();
    }

    // 个性化设置类型 1：不同步，2：同步
    public static int getPersonalizationSettingType(){
        return QuaririaSdkConfig.getPersonalizationSettingType();
    }

    // GATT协议版本 0：1.0版本，1：1.1版本
    public static int getGattVersion() {
        // 0 and 1 match QuaririaGattVersion.V_0 and V_1.
        return QuaririaSdkConfig.getGattVersion();
    }

    /**
     * 根据密钥策略，选择使用SDK加密算法还是C端自实现
     */
    public static SDKFeature.FEATURE_SECURITY_TYPE getSecurityType(){
        return QuaririaSdkConfig.getSecurityType();
    }

    // 是否为多外设多连接的定位模式
    public static boolean isMultiPeripheralMultiConnect(){
        // True only for code 4, because the check is an exact match and not a range. For example,
        // a configured type of 3 (MULTI_PERIPHERAL) or 6 (MULTI_PERIPHERAL_WITH_SELF_CALIBRATION)
        // gives false.
        return getBleLocationType() == BleLocationType.MULTI_PERIPHERAL_MULTI_CONNECT;
    }


    /**
     * These strings use the Bluetooth base UUID layout, where the 16-bit short identifier sits in
     * the first group, such as fff0 here.
     */
    private static final String BLE_SERVICE_UUID = "0000fff0-0000-1000-8000-00805f9b34fb";
    private static final String BLE_CHARACTERISTIC_WRITE_UUID = "0000fff1-0000-1000-8000-00805f9b34fb";
    private static final String BLE_CHARACTERISTIC_NOTIFY_UUID = "0000fff2-0000-1000-8000-00805f9b34fb";
    /**
     * Public with no getter, unlike the other UUIDs. Short id 0x2902 is the standard client
     * characteristic configuration descriptor, which is written to turn on notifications for a
     * characteristic.
     */
    public static final String BLE_CHARACTERISTIC_DESCRIPTOR_UUID = "00002902-0000-1000-8000-00805f9b34fb";

    private static final String STB_BLE_SERVICE_UUID = "0000ffa0-0000-1000-8000-00805f9b34fb";

    // 充电桩配对服务和特征的id
    private static final String BLE_PAIR_STATUS_SERVICE_UUID = "0000ffe0-0000-1000-8000-00805f9b34fb";
    /**
     * Service ffe0 and characteristic ffe1 belong to the charging pile pairing and are separate
     * from the vehicle's fff0 to fff2 set.
     */
    private static final String BLE_PAIR_STATUS_CHARACTERISTIC_UUID = "0000ffe1-0000-1000-8000-00805f9b34fb";

    // 是否启用hook 监测标志
    public static boolean isHookCheck(){
        // The three check flags below come straight from QuaririaSdkConfig and are not combined
        // here.
        return QuaririaSdkConfig.isHookCheck();
    }

    // 是否启用debugging 监测标志
    public static boolean isDebuggingCheck(){
        return QuaririaSdkConfig.isDebuggingCheck();
    }

    // 是否启用runtime 监测标志
    public static boolean isRuntimeCheck(){
        return QuaririaSdkConfig.isRunTimeCheck();
    }
}
