/*
 * Keeps the SDK's process-wide settings as static fields with built-in defaults; the legacy flag
 * and the security type take their defaults from BuildConfig. Public setters can change the
 * settings at any time. Most getters are package-private, so only classes in this package read
 * them, while the connection and handshake getters are public. Setters store values as given,
 * except for offline usage time, MTU size and GATT version, which reject some values and keep the
 * current one.
 */
package com.quariria.key.config;

import com.quariria.BuildConfig;
import com.quariria.key.sdk.SDKFeature;

/**
 * SDK配置类。
 */
public class QuaririaSdkConfig {
    /**
     * 默认Gatt版本号。
     */
    private static int gattVersion = -1;

    /**
     * 激活模式.
     */
    private static int activationType = 0;

    /**
     * 离线使用时长,默认为50.
     */
    private static int offlineUsageTime = 50;

    /**
     * 数字钥匙个性化设置.
     */
    private static int personalizationSettingType = 0;

    /**
     * 广播名称前缀.
     */
    private static String bleNamePrefix = "GAC";

    /**
     * BLE广播内容同步位置.
     */
    private static int bleLocationType = 0;

    /**
     * BLE广播规则.
     */
    private static int bleAdvertisingType = 0;

    /**
     * MTU Size设定.
     */
    private static int bleMtuSize = 203;

    /**
     * 广播名称类型.
     */
    private static int bleNameType = 0;

    /**
     * RTC校准更新方式.
     */
    private static int rtcCalibrateType = 0;

    /**
     * 后台服务路径.
     */
    @SuppressWarnings("FieldCanBeLocal")
    private static String sdkServerPath = "/v3/quariria/business_operation";

    /**
     * 是否是经典版本服务.
     */
    private static boolean legacyVersion = BuildConfig.FEATURE_IS_LEGACY_VERSION;

    /**
     * 是否支持Debug,默认否.
     */
    private static boolean supportDebug = false;

    /**
     * 支持的安全级别.
     */
    private static SDKFeature.FEATURE_SECURITY_TYPE securityType = BuildConfig.FEATURE_SECURITY_TYPE_2;

    /**
     * 是否支持自动配对.
     */
    private static boolean supportAutoPair = true;

    /**
     * 是否支持静默连接.
     */
    private static boolean supportDirectConnect = false;

    /**
     * 是否启用握手协议.
     */
    private static boolean enableHandshakeProtocol = true;

    /**
     * 启用握手协议超时时间.
     */
    private static int handshakeProtocolTimeOut = 3000;

    /**
     * 是否hook检测.
     */
    private static boolean hookCheck = true;

    /**
     * 是否调试检测.
     */
    private static boolean debuggingCheck = true;

    /**
     * 始终控制连接车辆.
     */
    private static boolean infiniteConnectVehicle = false;

    /**
     * 是否运行时检测.
     */
    private static boolean runTimeCheck = true;

    /**
     * 激活模式.
     *
     * @param activationType 激活类型
     */
    public static void setActivationType(int activationType) {
        // Any int is stored; no range is checked.
        QuaririaSdkConfig.activationType = activationType;
    }

    /**
     * 离线使用时长,默认为50,负值忽略.
     *
     * @param offlineUsageTime 离线连接时间
     */
    public static void setOfflineUsageTime(int offlineUsageTime) {
        // Zero is accepted and only negatives are dropped, so -5 leaves the current value, which
        // is 50 by default.
        if (offlineUsageTime < 0) {
            return;
        }
        QuaririaSdkConfig.offlineUsageTime = offlineUsageTime;
    }

    /**
     * 数字钥匙个性化设置.
     *
     * @param personalizationSettingType 数字钥匙个性化设置
     */
    public static void setPersonalizationType(int personalizationSettingType) {
        QuaririaSdkConfig.personalizationSettingType = personalizationSettingType;
    }

    /**
     * 广播名称前缀.
     *
     * @param bleNamePrefix 广播名称
     */
    public static void setBleNamePrefix(String bleNamePrefix) {
        // A null or empty prefix is stored as given, since nothing here checks it.
        QuaririaSdkConfig.bleNamePrefix = bleNamePrefix;
    }

    /**
     * 广播名称类型.
     *
     * @param bleNameType 广播名称类型
     */
    public static void setBleNameType(int bleNameType) {
        // The name type, location, advertising and RTC calibration settings all default to 0 and
        // take any int without validation.
        QuaririaSdkConfig.bleNameType = bleNameType;
    }

    /**
     * BLE广播内容同步位置.
     *
     * @param bleLocationType BLE广播位置
     */
    public static void setBleLocationType(int bleLocationType) {
        QuaririaSdkConfig.bleLocationType = bleLocationType;
    }

    /**
     * BLE广播规则.
     *
     * @param bleAdvertisingType BLE广播规则
     */
    public static void setBleAdvertisingType(int bleAdvertisingType) {
        QuaririaSdkConfig.bleAdvertisingType = bleAdvertisingType;
    }

    /**
     * MTU Size设定.
     *
     * @param bleMtuSize MTU
     */
    public static void setBleMtuSize(int bleMtuSize) {
        // Zero and negative sizes are ignored, so setBleMtuSize(0) keeps the default of 203, while
        // 185 would be stored.
        if (bleMtuSize <= 0) {
            return;
        }
        QuaririaSdkConfig.bleMtuSize = bleMtuSize;
    }

    /**
     * RTC校准更新方式.
     *
     * @param rtcCalibrateType RTC校准更新方式
     */
    public static void setRtcCalibrateType(int rtcCalibrateType) {
        QuaririaSdkConfig.rtcCalibrateType = rtcCalibrateType;
    }

    /**
     * 后台服务路径.
     *
     * @param sdkServerPath 服务路径
     */
    public static void setSdkServerPath(String sdkServerPath) {
        // QuaririaVersionInfo reads this only when it first creates its server version, so a later
        // change does not alter the path it stored.
        QuaririaSdkConfig.sdkServerPath = sdkServerPath;
    }

    /**
     * 设置是否是经典版本.
     *
     * @param legacyVersion 是否是经典版本
     */
    public static void setLegacyVersion(boolean legacyVersion) {
        // Overrides the BuildConfig default for the legacy flag for the rest of the process.
        QuaririaSdkConfig.legacyVersion = legacyVersion;
    }

    /**
     * 设置是否支持Debug.
     * @param support 是否支持
     */
    public static void setSupportDebug(boolean support){
        // Defaults to false, so debug support stays off unless this is called with true.
        QuaririaSdkConfig.supportDebug = support;
    }

    /**
     * 设置Gatt版本号。
     *
     * @param version Gatt
     * @return int
     */
    public static int setGattVersion(int version) {
        //只接受版本0和1
        if (version == 0 || version == 1) {
            // An accepted value replaces the field and the call returns 0. Any other value, such
            // as 2, returns 1 and leaves the field unchanged, which stays -1 until a valid version
            // has been set.
            QuaririaSdkConfig.gattVersion = version;
            return 0;
        }
        //其他版本返回错误。
        return 1;
    }


    /**
     * Switches the security type from its BuildConfig default to the PKI type; nothing in this
     * class switches it back, so the change lasts for the process.
     */
    public static void enablePKISupport(){
        QuaririaSdkConfig.securityType = SDKFeature.FEATURE_SECURITY_TYPE.QuariRiaTA_PKI;
    }



    /**
     * 设置是否支持自动配对.
     * @param support 是否支持自动配对
     */
    public static void setSupportAutoPair(boolean support){
        // Auto-pair defaults to true and direct connect to false, so each needs an explicit call
        // to change.
        QuaririaSdkConfig.supportAutoPair = support;
    }

    /**
     * 设置是否支持静默连接.
     * @param support 是否支持静默连接
     */
    public static void setSupportDirectConnect(boolean support){
        QuaririaSdkConfig.supportDirectConnect = support;
    }

    /**
     * 设置是否启用握手协议.
     * @param enable true:启用或false:禁用
     */
    public static void setEnableHandshakeProtocol(boolean enable){
        QuaririaSdkConfig.enableHandshakeProtocol = enable;
    }

    /**
     * 设置启用握手协议后的超时时间.
     * @param timeout 超时时间
     */
    public static void setHandshakeProtocolTimeOut(int timeout){
        // No range check is made; a zero or negative timeout is stored as given.
        QuaririaSdkConfig.handshakeProtocolTimeOut = timeout;
    }

    /**
     * 开启hook检测选项.
     * @param enable true或false
     */
    public static void setHookCheck(boolean enable){
        // The hook, debugging and runtime check flags all default to true, so each check stays on
        // unless turned off here.
        QuaririaSdkConfig.hookCheck = enable;
    }

    /**
     * 开启debug检测选项.
     * @param enable true或false
     */
    public static void setDebuggingCheck(boolean enable){
        QuaririaSdkConfig.debuggingCheck = enable;
    }

    /**
     * 开启运行时检测选项.
     * @param enable true或false
     */
    public static void setRunTimeCheck(boolean enable){
        QuaririaSdkConfig.runTimeCheck = enable;
    }


    static int getActivationType() {
        return activationType;
    }

    /**
     * Returns 50 unless a non-negative value has been set.
     */
    static int getOfflineUsageTime() {
        return offlineUsageTime;
    }

    static int getPersonalizationSettingType() {
        return personalizationSettingType;
    }

    static String getBleNamePrefix() {
        return bleNamePrefix;
    }

    static int getBleNameType() {
        return bleNameType;
    }

    static int getBleAdvertisingType() {
        return bleAdvertisingType;
    }

    static int getBleLocationType() {
        return bleLocationType;
    }

    /**
     * Always positive, because the setter drops zero and negative sizes and the default is 203.
     */
    static int getBleMtuSize() {
        return bleMtuSize;
    }

    static int getRtcCalibrateType() {
        return rtcCalibrateType;
    }

    /**
     * Returns the default path until setSdkServerPath replaces it; a null set there is returned as
     * null.
     */
    static String getSdkServerPath() {
        return sdkServerPath;
    }

    static boolean isLegacyVersion() {
        return legacyVersion;
    }

    /**
     * 获取值。
     * @return supportDebug
     */
    static boolean isSupportDebug() {
        return supportDebug;
    }

    /**
     * Returns -1 until setGattVersion has accepted 0 or 1.
     */
    static int getGattVersion() {
        return QuaririaSdkConfig.gattVersion;
    }

    /**
     * Returns the BuildConfig default until enablePKISupport is called.
     */
    static SDKFeature.FEATURE_SECURITY_TYPE getSecurityType(){
        return securityType;
    }

    /**
     * 始终控制连接车辆.
     * @return infiniteConnectVehicle
     */
    public static boolean isInfiniteConnectVehicle() {
        return infiniteConnectVehicle;
    }

    /**
     * 设置始终控制连接车辆.
     * @param infiniteConnectVehicle 是否始终控制连接车辆
     */
    public static void setInfiniteConnectVehicle(boolean infiniteConnectVehicle) {
        QuaririaSdkConfig.infiniteConnectVehicle = infiniteConnectVehicle;
    }

    /**
     * 是否支持自动配对.
     * @return supportAutoPair
     */
    public static boolean supportAutoPair() {
        return supportAutoPair;
    }

    /**
     * 是否支持静默连接.
     * @return supportDirectConnect
     */
    public static boolean supportDirectConnect() {
        return supportDirectConnect;
    }

    /**
     * Defaults to true; the timeout below is kept separately and is returned even when the
     * protocol is disabled.
     */
    public static boolean isEnableHandshakeProtocol() {
        return enableHandshakeProtocol;
    }

    public static int getHandshakeProtocolTimeOut(){
        return handshakeProtocolTimeOut;
    }

    static boolean isHookCheck() {
        return hookCheck;
    }

    static boolean isDebuggingCheck() {
        return debuggingCheck;
    }

    static boolean isRunTimeCheck() {
        return runTimeCheck;
    }
}
