/*
 * Holds the SDK's settings as static fields with built-in defaults, shared process-wide with no
 * instances. Public setters overwrite them, and readers see whatever the last setter call stored.
 * Only setOfflineUsageTime, setBleMtuSize and setGattVersion check their input; every other setter
 * stores its argument as given. Most getters are package-private, while the handshake, auto-pair,
 * direct-connect and reconnect settings can also be read publicly.
 */
package com.quariria.key.config;

import com.quariria.SdkConfig;
import com.quariria.key.sdk.KeySdkConfig;

/**
 * desc :SDK配置类
 *
 */
public class QuaririaSdkConfig {
    /**
     * -1 lies outside the 0 and 1 that setGattVersion accepts, so this stays -1 until a valid
     * version is set.
     */
    private static int gattVersion = -1;
    private static int offlineUsageTime = 50; // 离线使用车辆时间，默认50
    private static int personalizationSettingType = 0;
    private static String bleNamePrefix = "ACME"; // 蓝牙广播名前缀
    private static int bleLocationType = 0;
    private static int bleAdvertisingType = 0;
    private static int bleMtuSize = 203;
    private static int bleNameType = 0;
    private static int rtcCalibrateType = 0;
    private static int activationType = 0;
    private static String sdkServerPath = "/v3/vendor/business_operation";
    /**
     * Copied from SdkConfig.cryptoType when the class loads; enablePKISupport is the only code
     * here that changes it afterwards.
     */
    private static KeySdkConfig.CryptoAlgorithm securityType = SdkConfig.cryptoType;
    private static boolean legacyVersion = SdkConfig.defaultFalse;
    private static boolean supportDebug = false;
    private static boolean supportAutoPair = true;
    private static boolean supportDirectConnect = false;
    private static boolean enableHandshakeProtocol = true;
    /**
     * 3 * 1000 gives a default of 3000; the setter stores any int, including zero or a negative
     * value.
     */
    private static int handshakeProtocolTimeOut = 3 * 1000;
    private static boolean hookCheck = true;
    private static boolean debuggingCheck = true;
    private static boolean runTimeCheck = true;
    // 是否开启重连车辆功能
    private static boolean infiniteConnectVehicle = false;

    public static void setActivationType(int type) {
        activationType = type;
    }

    public static void setOfflineUsageTime(int time) {
        // A negative time is silently ignored, but zero is accepted; for example, -5 leaves the
        // default of 50 in place.
        if (time < 0) return;

        offlineUsageTime = time;
    }

    public static void setPersonalizationType(int type) {
        personalizationSettingType = type;
    }

    public static void setBleNamePrefix(String prefix) {
        // No null or empty check, so a null prefix is stored as-is and returned by
        // getBleNamePrefix.
        bleNamePrefix = prefix;
    }

    public static void setBleNameType(int type) {
        bleNameType = type;
    }

    public static void setBleLocationType(int type) {
        bleLocationType = type;
    }

    public static void setBleAdvertisingType(int type) {
        bleAdvertisingType = type;
    }

    public static void setBleMtuSize(int size) {
        // Zero and negative sizes are ignored without any signal to the caller; for example, 0
        // keeps the default of 203.
        if (size <= 0) return;

        bleMtuSize = size;
    }

    public static void setRtcCalibrateType(int type) {
        rtcCalibrateType = type;
    }

    public static void setSdkServerPath(String path) {
        sdkServerPath = path;
    }

    public static void setLegacyVersion(boolean isLegacy) {
        legacyVersion = isLegacy;
    }

    public static void setSupportDebug(boolean debug) {
        supportDebug = debug;
    }

    // 返回0表示设置成功，返回1表示版本无效
    public static int setGattVersion(int version) {
        // A rejected version returns 1 before the assignment, so the stored value is untouched;
        // for example, 2 returns 1 and gattVersion keeps its previous value (-1 if never set).
        if (version != 0 && version != 1) {
            // 目前只有两个
            return 1;
        }
        gattVersion = version;
        return 0;
    }

    public static void setSupportAutoPair(boolean supportAutoPair) {
        // The parameter shadows the static field, so the class name is needed to reach the field.
        QuaririaSdkConfig.supportAutoPair = supportAutoPair;
    }

    public static void setSupportDirectConnect(boolean enable) {
        supportDirectConnect = enable;
    }

    public static void setEnableHandshakeProtocol(boolean enable) {
        enableHandshakeProtocol = enable;
    }

    public static void setHandshakeProtocolTimeOut(int timeOut) {
        // Unlike setOfflineUsageTime and setBleMtuSize, this setter has no range check.
        handshakeProtocolTimeOut = timeOut;
    }

    public static void setHookCheck(boolean hookCheck2) {
        hookCheck = hookCheck2;
    }

    public static void setDebuggingCheck(boolean debuggingCheck2) {
        debuggingCheck = debuggingCheck2;
    }

    public static void setRunTimeCheck(boolean runTimeCheck2) {
        runTimeCheck = runTimeCheck2;
    }

    /**
     * The getters are package-private, so only code in com.quariria.key.config can read these
     * settings. Callers elsewhere can only write them through the public setters.
     */
    static int getActivationType() {
        return activationType;
    }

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

    static int getBleMtuSize() {
        return bleMtuSize;
    }

    static int getRtcCalibrateType() {
        return rtcCalibrateType;
    }

    static String getSdkServerPath() {
        return sdkServerPath;
    }

    static boolean isLegacyVersion() {
        return legacyVersion;
    }

    static boolean isSupportDebug() {
        return supportDebug;
    }

    static int getGattVersion() {
        return gattVersion;
    }

    static KeySdkConfig.CryptoAlgorithm getSecurityType() {
        return securityType;
    }

    /**
     * Public, unlike most getters here, so code outside this package can read the reconnect
     * setting.
     */
    public static boolean isInfiniteConnectVehicle() {
        return infiniteConnectVehicle;
    }

    public static void setInfiniteConnectVehicle(boolean infiniteConnectVehicle2) {
        infiniteConnectVehicle = infiniteConnectVehicle2;
    }

    /**
     * Named without an "is" or "get" prefix, yet it is a plain public read of the field set by
     * setSupportAutoPair.
     */
    public static boolean supportAutoPair() {
        return supportAutoPair;
    }

    public static boolean supportDirectConnect() {
        return supportDirectConnect;
    }

    public static boolean isEnableHandshakeProtocol() {
        return enableHandshakeProtocol;
    }

    public static int getHandshakeProtocolTimeOut() {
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

    public static void enablePKISupport() {
        // One-way switch: no method in this class sets securityType back to its class-load value
        // after this call.
        securityType = KeySdkConfig.CryptoAlgorithm.QuariRiaTA_PKI;
    }
}
