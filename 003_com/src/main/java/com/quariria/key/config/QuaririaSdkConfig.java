/*
 * Holds the SDK's process-wide settings as static fields with defaults, covering GATT version,
 * activation, BLE naming, location, advertising and MTU, offline usage time, personalization, RTC
 * calibration, server path, authentication mode, and flags for debugging, pairing, direct
 * connection, the handshake protocol and runtime checks. Public setters let the host change these
 * values, and mostly package-private getters let SDK code read them back; nothing here derives one
 * setting from another. Only setOfflineUsageTime, setBleMtuSize and setGattVersion check their
 * input, and they reject a value by returning before the store. Every accessor also rewrites the
 * shared counters stateSlotA and stateSlotB, each time computing one from the other plus a
 * positive constant below 128, taken modulo 128.
 */
package com.quariria.key.config;

import com.quariria.Constants;
import com.quariria.key.sdk.TaAuthTypes;

/**
 * All state is static, so a setter call changes the value that every later reader in the process
 * sees. There is no instance state, and no reset other than calling the setters again.
 */
public class QuaririaSdkConfig {
    // 用于分支判定的内部计数器
    private static int stateSlotA = 0;
    /**
     * The initial 1 is replaced with 41 by the static block before any accessor can run. After
     * that, accessors set it to (stateSlotA + constant) % 128.
     */
    private static int stateSlotB = 1;
    /**
     * Gatt版本
     */

    private static int gattVersion = -1;

    /**
     * Default 0. setActivationType stores any int unchecked, and the package-private
     * getActivationType reads it back.
     */
    private static int activationType = 0;
    /**
     * BLE广播前缀
     */
    private static String bleNamePrefix = "GAC";
    /**
     * BLE名称类型
     */
    private static int bleNameType = 0;
    /**
     * sdk sever path
     * @see QuaririaSdkConfig#setSdkServerPath(String) 
     */
    private static String sdkServerPath = "/v3/quariria/business_operation";
    /**
     * support PKI configure
     */
    private static TaAuthTypes.AuthMode securityType = Constants.algorithm;
    /**
     * Set Bluetooth broadcast location type
     */
    private static int bleLocationType = 0;
    /**
     * Set Bluetooth advertising policy
     */
    private static int bleAdvertisingType = 0;
    /**
     * BLE MTU Size 203 默认
     */
    private static int bleMtuSize = 203;
    /**
     * 离线数据有效时长
     */
    private static int offlineUsageTime = 50;
    /**
     * 个性化设置
     */
    private static int personalizationSettingType = 0;
    /**
     * 当前RTC校准类型
     */
    private static int rtcCalibrateType = 0;

    // ----------------------------------------------------------------------------
    // Legacy Configure
    // ----------------------------------------------------------------------------
    private static boolean legacyVersion = Constants.falseValue;

    /**
     * Default false; set by setSupportDebug and read through isSupportDebug.
     */
    private static boolean supportDebug = false;
    /**
     * Default true. The public reader for this flag is supportAutoPair() rather than an
     * is-prefixed getter.
     */
    private static boolean supportAutoPair = true;
    /**
     * Default false; read back through the public supportDirectConnect().
     */
    private static boolean supportDirectConnect = false;

    /**
     * Default true, and both its getter and its setter are public.
     */
    private static boolean enableHandshakeProtocol = true;
    /**
     * Default 3000. setHandshakeProtocolTimeOut has no range check, so zero or negative values are
     * stored as given, unlike offline time and MTU.
     */
    private static int handshakeProtocolTimeOut = 3000;

    /**
     * hookCheck, debuggingCheck and runTimeCheck all default to true and each has a public setter
     * paired with a package-private getter.
     */
    private static boolean hookCheck = true;
    private static boolean debuggingCheck = true;
    private static boolean runTimeCheck = true;

    /**
     * Default false until setInfiniteConnectVehicle(true) is called.
     */
    private static boolean infiniteConnectVehicle = false;

    static {
        // Trace with stateSlotA = 0. First i2 = 41 and i3 = 0 ^ 41 = 41, then i4 = 0 and i5 = (41
        // & 0) + (41 | 0) = 41. So stateSlotB becomes 41 % 128 = 41.
        int i = stateSlotA;
        int i1 = -41;
        int i2 = -i1;
        int i3 = ~(i & i2) & (i | i2);
        int i4 = (i & -i1) << 1;
        // Both (a ^ b) + ((a & b) << 1) and (a & b) + (a | b) equal a + b. These sum forms recur
        // in every accessor below.
        int i5 = (i3 & i4) + (i3 | i4);
        stateSlotB = i5 % 128;
    }

    // ----------------------------------------------------------------------------
    // GETTER & SETTER
    // ----------------------------------------------------------------------------
    static int getActivationType() {
        // Starting from stateSlotB = 41, i3 = 41 + 69 = 110, so stateSlotA becomes 110. Then i10 =
        // 2 * (110 | 53) - (110 ^ 53) = 254 - 91 = 163, leaving stateSlotB = 35.
        int i = 2 % 2;
        int i1 = stateSlotB;
        int i2 = -69;
        int i3 = (i1 ^ -i2) + ((i1 & -i2) << 1);
        stateSlotA = i3 % 128;
        int activationType = QuaririaSdkConfig.activationType;
        if (i3 % 2 != 0) {
            int length = ((Object[]) null).length;
        }
        int i4 = stateSlotA;
        int i5 = -53;
        int i6 = -i5;
        int i7 = (i4 ^ i6 | i4 & i6) << 1;
        int i8 = -i5;
        int i9 = -(i4 & ~i8 | i8 & ~i4);
        int i10 = ((i7 | i9) << 1) - (i7 ^ i9);
        stateSlotB = i10 % 128;
        return activationType;
    }

    /**
     * Stores the activation type without any check. The counter work reduces to stateSlotA =
     * (stateSlotB + 107) % 128 and then (stateSlotB + 11) % 128; the second write replaces the
     * first, since stateSlotB does not change between them.
     */
    public static void setActivationType(int activationType) {
        int i = 2 % 2;
        int i1 = stateSlotB;
        int i2 = -107;
        int i3 = -i2;
        // ~-x equals x - 1, so i4 = 2 * (i1 | 107) - (i1 ^ 107) + 1 - 1 = i1 + 107.
        int i4 = ((i1 | -i2) << 1) - ~-(~(i1 & i3) & (i1 | i3)) - 1;
        stateSlotA = i4 % 128;
        QuaririaSdkConfig.activationType = activationType;
        int i5 = stateSlotB;
        int i6 = ((i5 ^ 0xb | i5 & 0xb) << 1) - (i5 & ~11 | 0xb & ~i5);
        stateSlotA = i6 % 128;
    }

    /**
     * get离线有效时长
     */
    static int getOfflineUsageTime() {
        int i = 2 % 2;
        // i1 - ~93 - 1 equals i1 + 94 - 1, which is i1 + 93.
        int i1 = stateSlotB - ~93 - 1;
        stateSlotA = i1 % 128;
        int offlineUsageTime = QuaririaSdkConfig.offlineUsageTime;
        int i2 = stateSlotB;
        int i3 = i2 ^ ~105;
        // -~x - 1 equals x, so i4 = (i2 & 105) + (i2 | 105) = i2 + 105. This overwrites the
        // earlier stateSlotA from the same stateSlotB.
        int i4 = (i2 & 0x69) - ~(i2 ^ 0x69 | i2 & 0x69) - 1;
        stateSlotA = i4 % 128;
        if (i4 % 2 != 0) {
            ((Object) null).hashCode();
        }
        return offlineUsageTime;
    }

    /**
     * set离线有效时长
     */
    public static void setOfflineUsageTime(int offlineUsageTime) {
        int i = 2 % 2;
        int i1 = stateSlotA;
        // -~-(x) - 1 equals -x, so i2 = 2 * (i1 | 119) - (i1 ^ 119) = i1 + 119.
        int i2 = ((i1 ^ 0x77 | i1 & 0x77) << 1) - ~-(i1 ^ 0x77) - 1;
        stateSlotB = i2 % 128;
        // Negative values are dropped by returning before the store, so the previous value
        // (default 50) stays. Zero is accepted. For example, setOfflineUsageTime(-5) keeps 50 on a
        // fresh start, while setOfflineUsageTime(0) stores 0.
        if (offlineUsageTime < 0) {
            int i3 = stateSlotB;
            int i4 = -115;
            int i5 = -i4;
            int i6 = -i4;
            int i7 = ((i3 ^ i5 | i3 & i5) << 1) - ~-(~(i3 & i6) & (i3 | i6)) - 1;
            stateSlotA = i7 % 128;
            return;
        }
        QuaririaSdkConfig.offlineUsageTime = offlineUsageTime;
        int i3 = stateSlotA;
        int i4 = (i3 ^ 7) + ((i3 & 7) << 1);
        stateSlotB = i4 % 128;
    }

    /**
     * get个性化设置
     */
    static int getPersonalizationSettingType() {
        int i = 2 % 2;
        int i1 = stateSlotA;
        int i2 = -1;
        int i3 = -i2;
        int i4 = i1 & ~i3 | i3 & ~i1;
        int i5 = -i2;
        int i6 = i1 ^ ~i5;
        int i7 = (i1 & i5) << 1;
        // i8 = i4 + i7 = (i1 ^ 1) + ((i1 & 1) << 1), which is i1 + 1.
        int i8 = (i4 & i7) + (i4 | i7);
        stateSlotB = i8 % 128;
        int personalizationSettingType = QuaririaSdkConfig.personalizationSettingType;
        // ~-(-41) is ~41 = -42, so i9 = stateSlotB + 42 - 1 = stateSlotB + 41.
        int i9 = stateSlotB - ~-(-41) - 1;
        stateSlotA = i9 % 128;
        if (i9 % 2 != 0) {
            int i10 = 36 / 0;
        }
        return personalizationSettingType;
    }

    /**
     * set个性化设置
     */
    public static void setPersonalizationType(int personalizationSettingType) {
        int i = 2 % 2;
        int i1 = stateSlotA;
        int i2 = -121;
        // Adds 121 to stateSlotA. The value is then stored with no range check and read back by
        // getPersonalizationSettingType.
        int i3 = (i1 ^ -i2) + ((i1 & -i2) << 1);
        stateSlotB = i3 % 128;
        QuaririaSdkConfig.personalizationSettingType = personalizationSettingType;
        // stateSlotB is overwritten here with (stateSlotA + 21) % 128. Nothing reads the previous
        // value in between.
        int i4 = stateSlotA + 21;
        stateSlotB = i4 % 128;
        if (i4 % 2 == 0) {
            int i5 = 6 / 0;
        }
    }

    /**
     * get BLE广播前缀
     */
    static String getBleNamePrefix() {
        int i = 2 % 2;
        // Returns the stored prefix, "GAC" unless setBleNamePrefix replaced it.
        int i1 = stateSlotB + 5;
        stateSlotA = i1 % 128;
        String bleNamePrefix = QuaririaSdkConfig.bleNamePrefix;
        if (i1 % 2 != 0) {
            int i2 = 79 / 0;
        }
        return bleNamePrefix;
    }

    /**
     * set BLE广播前缀
     */
    public static void setBleNamePrefix(String bleNamePrefix) {
        int i = 2 % 2;
        int i1 = stateSlotA;
        int i2 = i1 ^ ~25;
        // (i1 & 0x19) + (i1 | 0x19) equals i1 + 25.
        int i3 = (i1 & 0x19) + (i1 | 0x19);
        stateSlotB = i3 % 128;
        // No null or empty check, so whatever reference is passed, null included, is what
        // getBleNamePrefix returns afterwards.
        QuaririaSdkConfig.bleNamePrefix = bleNamePrefix;
        if (i3 % 2 == 0) {
            ((Object) null).hashCode();
        }
        int i4 = stateSlotB;
        int i5 = -53;
        // 2 * (i4 | 53) - (i4 ^ 53) equals i4 + 53.
        int i6 = ((i4 | -i5) << 1) - (i4 ^ -i5);
        stateSlotA = i6 % 128;
        if (i6 % 2 != 0) {
            ((Object) null).hashCode();
        }
    }

    /**
     * get BLE名称类型
     */
    static int getBleNameType() {
        int i = 2 % 2;
        int i1 = stateSlotB;
        int i2 = -103;
        int i3 = -i2;
        int i4 = -i2;
        int i5 = i1 ^ ~i4;
        // i6 = (i1 ^ 103) + ((i1 & 103) << 1) = i1 + 103.
        int i6 = (i1 & ~i3 | i3 & ~i1) + ((i1 & i4) << 1);
        stateSlotA = i6 % 128;
        int bleNameType = QuaririaSdkConfig.bleNameType;
        if (i6 % 2 != 0) {
            int length = ((Object[]) null).length;
        }
        int i7 = stateSlotA;
        // 2 * (i7 | 91) - (i7 ^ 91) = i7 + 91. For example, i7 = 10 gives 182 - 81 = 101.
        int i8 = ((i7 | 0x5b) << 1) - (i7 ^ 0x5b);
        stateSlotB = i8 % 128;
        return bleNameType;
    }

    /**
     * set BLE名称类型
     */
    public static void setBleNameType(int bleNameType) {
        int i = 2 % 2;
        int i1 = stateSlotB;
        int i2 = -(-107);
        // ~-1 is 0 and ~0 is -1, so the inner term is ~107 = -108. Then ~-(-108) is ~108 = -109,
        // giving i3 = i1 + 109 - 1 = i1 + 108. Adding -1 makes i5 = i1 + 107.
        int i3 = i1 - ~-(i2 & ~-1 | ~0 & ~i2) - 1;
        int i4 = -1;
        int i5 = (i3 & i4) + (i3 | i4);
        stateSlotA = i5 % 128;
        QuaririaSdkConfig.bleNameType = bleNameType;
        int i6 = stateSlotB;
        int i7 = -49;
        int i8 = -i7;
        int i9 = i6 ^ ~i8;
        int i10 = i6 & i8;
        int i11 = -i7;
        int i12 = i6 ^ i11 | i6 & i11;
        // i13 = (i6 & 49) + (i6 | 49) = i6 + 49. It replaces the stateSlotA written above.
        int i13 = (i10 & i12) + (i10 | i12);
        stateSlotA = i13 % 128;
    }

    /**
     * get BLE广播位置*
     */
    static int getBleLocationType() {
        int i = 2 % 2;
        int i1 = stateSlotA;
        int i2 = -97;
        int i3 = -i2;
        int i4 = i1 & ~i3 | i3 & ~i1;
        int i5 = -i2;
        int i6 = i1 ^ ~i5;
        int i7 = (i1 & i5) << 1;
        int i8 = (i4 & i7) + (i4 | i7);
        stateSlotB = i8 % 128;
        int bleLocationType = QuaririaSdkConfig.bleLocationType;
        int i9 = stateSlotA;
        int i10 = -109;
        int i11 = ((i9 | -i10) << 1) - (i9 ^ -i10);
        // Both writes of stateSlotB derive from the same stateSlotA, first +97 and then +109. The
        // method therefore ends with stateSlotB = (stateSlotA + 109) % 128.
        stateSlotB = i11 % 128;
        return bleLocationType;
    }

    /**
     * set BLE广播位置*
     */
    public static void setBleLocationType(int bleLocationType) {
        int i = 2 % 2;
        int i1 = stateSlotA;
        int i2 = -91;
        int i3 = -i2;
        int i4 = i1 ^ ~i3;
        int i5 = -i2;
        // -(-(x)) is x and ~x is -x - 1, so i6 = (i1 & 91) + (i1 | 91) = i1 + 91.
        int i6 = (i1 & i3) - ~-(-(i1 ^ i5 | i1 & i5)) - 1;
        stateSlotB = i6 % 128;
        QuaririaSdkConfig.bleLocationType = bleLocationType;
        if (i6 % 2 == 0) {
            ((Object) null).hashCode();
        }
        int i7 = stateSlotA;
        int i8 = -(-115);
        // 0xffffffff is -1, so i9 = i7 + 116. Then 2 * (i9 | -1) - (i9 ^ -1) = -2 + i9 + 1,
        // leaving stateSlotB = (stateSlotA + 115) % 128.
        int i9 = i7 - (~(i8 & ~0) & (i8 | 0xffffffff));
        int i10 = ((i9 | -1) << 1) - (i9 ^ -1);
        stateSlotB = i10 % 128;
    }

    /**
     * get BLE广播策略*
     */
    static int getBleAdvertisingType() {
        int i = 2 % 2;
        int i1 = stateSlotA;
        // ~-(-25) is ~25 = -26. So i3 = i1 + 26, and adding -1 gives i4 = i1 + 25.
        int i2 = ~-(-25);
        int i3 = ((i1 | -i2) << 1) - (i1 ^ -i2);
        int i4 = (i3 & -1) + (i3 | -1);
        stateSlotB = i4 % 128;
        int bleAdvertisingType = QuaririaSdkConfig.bleAdvertisingType;
        int i5 = stateSlotB;
        int i6 = i5 ^ ~15;
        int i7 = i5 & 0xf;
        int i8 = -(i5 | 0xf);
        // -i8 is i5 | 15, so i9 = (i5 & 15) + (i5 | 15) = i5 + 15.
        int i9 = (i7 & -i8) + (i7 | -i8);
        stateSlotA = i9 % 128;
        if (i9 % 2 != 0) {
            ((Object) null).hashCode();
        }
        return bleAdvertisingType;
    }

    /**
     * set BLE广播策略*
     */
    public static void setBleAdvertisingType(int bleAdvertisingType) {
        int i = 2 % 2;
        int i1 = stateSlotA;
        int i2 = -35;
        int i3 = -i2;
        int i4 = -i2;
        int i5 = i1 ^ ~i4;
        // ~-(-y) is ~y = -y - 1, so i6 = (i1 ^ 35) + ((i1 & 35) << 1) = i1 + 35.
        int i6 = (~(i1 & i3) & (i1 | i3)) - ~-(-((i1 & i4) << 1)) - 1;
        stateSlotB = i6 % 128;
        QuaririaSdkConfig.bleAdvertisingType = bleAdvertisingType;
        int i7 = stateSlotB;
        int i8 = (i7 ^ 0x65 | i7 & 0x65) << 1;
        int i9 = -(~(i7 & 0x65) & (i7 | 0x65));
        // i8 + i9 = 2 * (i7 | 101) - (i7 ^ 101) = i7 + 101.
        int i10 = ((i8 | i9) << 1) - (i8 ^ i9);
        stateSlotA = i10 % 128;
        if (i10 % 2 != 0) {
            int i11 = 2 / 0;
        }
    }

    /**
     * get BLE广播MTU*
     */
    static int getBleMtuSize() {
        int i = 2 % 2;
        // Returns 203 until setBleMtuSize stores a positive value. stateSlotB becomes (stateSlotA
        // + 87) % 128.
        int i1 = stateSlotA + 87;
        stateSlotB = i1 % 128;
        int bleMtuSize = QuaririaSdkConfig.bleMtuSize;
        if (i1 % 2 == 0) {
            ((Object) null).hashCode();
        }
        return bleMtuSize;
    }

    /**
     * set BLE广播中MTU
     */
    public static void setBleMtuSize(int bleMtuSize) {
        int i = 2 % 2;
        int i1 = stateSlotB;
        int i2 = -79;
        int i3 = -i2;
        int i4 = ~(i1 & i3) & (i1 | i3);
        int i5 = -i2;
        int i6 = i1 ^ ~i5;
        int i7 = (i1 & i5) << 1;
        // i8 = (i4 ^ i7) + ((i4 & i7) << 1) = (i1 ^ 79) + ((i1 & 79) << 1) = i1 + 79.
        int i8 = (i4 ^ i7) + ((i4 & i7) << 1);
        stateSlotA = i8 % 128;
        if (i8 % 2 != 0) {
            int length = ((Object[]) null).length;
        }
        // Zero and negative sizes are ignored by returning before the store, which keeps the
        // previous size (default 203). Any positive int is accepted with no upper bound. For
        // example, setBleMtuSize(0) keeps 203, while setBleMtuSize(512) stores 512.
        if (bleMtuSize <= 0) {
            int i9 = stateSlotB;
            int i10 = -69;
            int i11 = -i10;
            int i12 = -i10;
            int i13 = i9 ^ ~i12;
            int i14 = (~(i9 & i11) & (i9 | i11)) + ((i9 & i12) << 1);
            stateSlotA = i14 % 128;
            return;
        }
        QuaririaSdkConfig.bleMtuSize = bleMtuSize;
        int i9 = stateSlotB;
        int i10 = ~(i9 & 0x6f) & (i9 | 0x6f);
        int i11 = i9 ^ ~111;
        int i12 = (i9 & 0x6f) << 1;
        // i13 = i9 + 111 and replaces the stateSlotA written at the start.
        int i13 = (i10 & i12) + (i10 | i12);
        stateSlotA = i13 % 128;
        if (i13 % 2 != 0) {
            ((Object) null).hashCode();
        }
    }

    /**
     * get RTC校准类型
     */
    static int getRtcCalibrateType() {
        int i = 2 % 2;
        int i1 = stateSlotA;
        int i2 = -47;
        int i3 = -i2;
        int i4 = (i1 ^ i3 | i1 & i3) << 1;
        int i5 = -i2;
        int i6 = i1 & ~i5 | i5 & ~i1;
        // (a ^ -b) + ((a & -b) << 1) computes a - b. So i7 = 2 * (i1 | 47) - (i1 ^ 47) = i1 + 47.
        int i7 = (i4 ^ -i6) + ((i4 & -i6) << 1);
        stateSlotB = i7 % 128;
        int rtcCalibrateType = QuaririaSdkConfig.rtcCalibrateType;
        int i8 = stateSlotB;
        int i9 = -(-65);
        int i10 = ~(i9 & ~0) & (i9 | 0xffffffff);
        // ~65 is -66, so i11 = (i8 & 66) + (i8 | 66) - 1 = i8 + 65.
        int i11 = (i8 & -i10) + (i8 | -i10) - 1;
        stateSlotA = i11 % 128;
        if (i11 % 2 != 0) {
            ((Object) null).hashCode();
        }
        return rtcCalibrateType;
    }

    /**
     * set RTC校准类型
     *
     * @param rtcCalibrateType RTC校准类型
     */
    public static void setRtcCalibrateType(int rtcCalibrateType) {
        int i = 2 % 2;
        int i1 = stateSlotB;
        int i2 = -(-17);
        // ~-1 is 0 and ~0 is -1, so i3 = ~17 = -18. Then i4 = i1 + 18, and i5 = i4 - 1 = i1 + 17.
        int i3 = i2 & ~-1 | ~0 & ~i2;
        int i4 = ((i1 | -i3) << 1) - (i1 ^ -i3);
        int i5 = (i4 ^ -1) + ((i4 & -1) << 1);
        stateSlotA = i5 % 128;
        QuaririaSdkConfig.rtcCalibrateType = rtcCalibrateType;
        if (i5 % 2 != 0) {
            int length = ((Object[]) null).length;
        }
        // stateSlotB - ~39 - 1 equals stateSlotB + 39.
        int i6 = stateSlotB - ~39 - 1;
        stateSlotA = i6 % 128;
    }


    /**
     * get sdk server path
     */
    static String getSdkServerPath() {
        int i = 2 % 2;
        int i1 = stateSlotB;
        // Returns "/v3/quariria/business_operation" until setSdkServerPath replaces it. Here i2 =
        // i1 + 43.
        int i2 = (i1 & 0x2b) + (i1 | 0x2b);
        stateSlotA = i2 % 128;
        String sdkServerPath = QuaririaSdkConfig.sdkServerPath;
        int i3 = stateSlotB;
        int i4 = -111;
        int i5 = i3 & -i4;
        int i6 = -i4;
        int i7 = i3 ^ i6 | i3 & i6;
        // i8 = (i3 & 111) + (i3 | 111) = i3 + 111.
        int i8 = (i5 & i7) + (i5 | i7);
        stateSlotA = i8 % 128;
        if (i8 % 2 != 0) {
            int i9 = 69 / 0;
        }
        return sdkServerPath;
    }

    /**
     * set sdk server path
     * @param sdkServerPath
     */
    public static void setSdkServerPath(String sdkServerPath) {
        int i = 2 % 2;
        int i1 = stateSlotB;
        int i2 = -3;
        // i3 = (i1 & 3) + (i1 | 3) = i1 + 3.
        int i3 = (i1 & -i2) + (i1 | -i2);
        stateSlotA = i3 % 128;
        // Replaces the default "/v3/quariria/business_operation" path. A null argument is stored as
        // null.
        QuaririaSdkConfig.sdkServerPath = sdkServerPath;
        int i4 = stateSlotA;
        int i5 = ~(0xf & ~0) & (0xf | 0xffffffff);
        // ~15 & -1 is -16, so i6 = (i4 & 16) + (i4 | 16) - 0 - 1 = i4 + 15.
        int i6 = (i4 & -i5) + (i4 | -i5) - ~-1 - 1;
        stateSlotB = i6 % 128;
    }

    /**
     * 是否为旧版本
     */
    static boolean isLegacyVersion() {
        int i = 2 % 2;
        int i1 = stateSlotB;
        // The inner term is ~117 = -118, so i2 = 118 and i3 = i1 + 118. Adding -1 gives i5 = i1 +
        // 117.
        int i2 = -(0x75 & ~-1 | ~0 & ~117);
        int i3 = (i1 ^ i2) + ((i1 & i2) << 1);
        int i4 = -1;
        int i5 = (i3 ^ i4) + ((i3 & i4) << 1);
        stateSlotA = i5 % 128;
        // Returns the initial Constants.falseValue, since no method in this class assigns
        // legacyVersion.
        boolean legacyVersion = QuaririaSdkConfig.legacyVersion;
        if (i5 % 2 != 0) {
            ((Object) null).hashCode();
        }
        return legacyVersion;
    }

    /**
     * 是否开启调试模式
     */
    static boolean isSupportDebug() {
        int i = 2 % 2;
        int i1 = stateSlotA;
        // i2 = stateSlotA + 119. The flag itself defaults to false.
        int i2 = (i1 & 0x77) + (i1 | 0x77);
        stateSlotB = i2 % 128;
        boolean supportDebug = QuaririaSdkConfig.supportDebug;
        if (i2 % 2 == 0) {
            int length = ((Object[]) null).length;
        }
        return supportDebug;
    }

    /**
     * 是否开启调试模式，默认关闭
     */
    public static void setSupportDebug(boolean supportDebug) {
        int i = 2 % 2;
        int i1 = stateSlotB;
        int i2 = i1 & 0x2d;
        int i3 = i1 ^ 0x2d | i1 & 0x2d;
        // i4 = i2 + i3 = (i1 & 45) + (i1 | 45) = i1 + 45.
        int i4 = (i2 ^ i3) + ((i2 & i3) << 1);
        stateSlotA = i4 % 128;
        QuaririaSdkConfig.supportDebug = supportDebug;
        if (i4 % 2 != 0) {
            ((Object) null).hashCode();
        }
    }


    /**
     * get gatt版本
     */
    static int getGattVersion() {
        int i = 2 % 2;
        int i1 = stateSlotA;
        int i2 = (i1 | 0x71) << 1;
        int i3 = -(i1 ^ 0x71);
        // i2 + i3 = 2 * (i1 | 113) - (i1 ^ 113) = i1 + 113.
        int i4 = (i2 & i3) + (i2 | i3);
        stateSlotB = i4 % 128;
        // -1 here means no accepted version has been stored yet.
        int gattVersion = QuaririaSdkConfig.gattVersion;
        int i5 = stateSlotA;
        int i6 = -79;
        // i7 = i5 + 79, computed from the same stateSlotA, so it replaces the stateSlotB written
        // just above.
        int i7 = (i5 ^ -i6) + ((i5 & -i6) << 1);
        stateSlotB = i7 % 128;
        if (i7 % 2 == 0) {
            int i8 = 64 / 0;
        }
        return gattVersion;
    }

    /**
     * set gatt版本，仅接受0或1
     *
     * @return 0:设置成功, 1:版本不支持
     */
    public static int setGattVersion(int gattVersion) {
        int i = 2 % 2;
        int i1 = stateSlotB;
        int i2 = -7;
        int i3 = -i2;
        int i4 = i1 ^ ~i3;
        int i5 = i1 & i3;
        int i6 = -i2;
        int i7 = i1 ^ i6 | i1 & i6;
        // i8 = (i1 & 7) + (i1 | 7) = i1 + 7.
        int i8 = (i5 ^ i7) + ((i5 & i7) << 1);
        stateSlotA = i8 % 128;
        if (i8 % 2 != 0) {
            int i10 = 25 / 0;
        }
        // Only 0 and 1 reach the store: 0 skips the outer test, and 1 fails the inner test and
        // falls through. For example, setGattVersion(2) returns 1 and leaves the stored version as
        // it was, while setGattVersion(1) stores 1 and returns 0.
        if (gattVersion != 0) {
            int i9 = stateSlotA;
            int i10 = (i9 ^ 0x1d) + ((i9 & 0x1d) << 1);
            stateSlotB = i10 % 128;
            if (gattVersion != 1) {
                int i11 = stateSlotA;
                int i12 = -(-97);
                // ~97 is -98, so i13 = i11 + 98 and i14 = i13 - 1 = i11 + 97.
                int i13 = i11 - (~(i12 & ~0) & (i12 | 0xffffffff));
                int i14 = (i13 ^ -1) + ((i13 & -1) << 1);
                stateSlotB = i14 % 128;
                if (i14 % 2 == 0) {
                    int i15 = 4 / 0;
                }
                return 1;
            }
        }
        QuaririaSdkConfig.gattVersion = gattVersion;
        int i9 = stateSlotB;
        int i10 = i9 ^ ~39;
        int i11 = i9 & 0x27;
        int i12 = -(i9 | 0x27);
        // -i12 is i9 | 39, so i13 = (i9 & 39) + (i9 | 39) = i9 + 39.
        int i13 = (i11 & -i12) + (i11 | -i12);
        stateSlotA = i13 % 128;
        if (i13 % 2 != 0) {
            int i14 = 92 / 0;
        }
        return 0;
    }

    /**
     * set 是否支持自动配对
     */
    public static void setSupportAutoPair(boolean supportAutoPair) {
        int i = 2 % 2;
        int i1 = stateSlotB;
        int i2 = -87;
        int i3 = -i2;
        int i4 = -i2;
        int i5 = i1 ^ ~i4;
        // i6 = (i1 ^ 87) + ((i1 & 87) << 1) = i1 + 87. The stored flag is read back by
        // supportAutoPair().
        int i6 = (~(i1 & i3) & (i1 | i3)) + ((i1 & i4) << 1);
        stateSlotA = i6 % 128;
        QuaririaSdkConfig.supportAutoPair = supportAutoPair;
        if (i6 % 2 != 0) {
            int length = ((Object[]) null).length;
        }
    }

    /**
     * set 是否支持直连
     */
    public static void setSupportDirectConnect(boolean supportDirectConnect) {
        int i = 2 % 2;
        int i1 = stateSlotA;
        int i2 = i1 ^ ~5;
        int i3 = i1 & 5;
        int i4 = -(i1 ^ 5 | i1 & 5);
        // -i4 is i1 | 5, so i5 = (i1 & 5) + (i1 | 5) = i1 + 5.
        int i5 = (i3 & -i4) + (i3 | -i4);
        stateSlotB = i5 % 128;
        QuaririaSdkConfig.supportDirectConnect = supportDirectConnect;
        int i6 = stateSlotA;
        int i7 = i6 ^ ~121;
        int i8 = i6 & 0x79;
        int i9 = i6 ^ 0x79 | i6 & 0x79;
        // i8 + i9 = i6 + 121. This replaces stateSlotB, since both writes derive from the same
        // stateSlotA.
        int i10 = ((i8 | i9) << 1) - (i8 ^ i9);
        stateSlotB = i10 % 128;
    }

    /**
     * Switches securityType from its initial Constants.algorithm to QuariRiaTA_PKI. No method in
     * this class switches it back, so repeated calls leave the mode unchanged.
     */
    public static void enablePKISupport() {
        int i = 2 % 2;
        int i1 = stateSlotA;
        int i2 = (i1 | 0x13) << 1;
        int i3 = ~(i1 & 0x13) & (i1 | 0x13);
        // 2 * (i2 | -i3) - (i2 ^ -i3) is i2 - i3, which equals 2 * (i1 | 19) - (i1 ^ 19) = i1 +
        // 19.
        int i4 = ((i2 | -i3) << 1) - (i2 ^ -i3);
        stateSlotB = i4 % 128;
        securityType = TaAuthTypes.AuthMode.QuariRiaTA_PKI;
        if (i4 % 2 == 0) {
            ((Object) null).hashCode();
        }
    }

    /**
     * 是否打开了握手协议*
     */
    public static boolean isEnableHandshakeProtocol() {
        int i = 2 % 2;
        int i1 = stateSlotB;
        int i2 = -107;
        int i3 = -i2;
        int i4 = (i1 ^ i3 | i1 & i3) << 1;
        int i5 = -i2;
        int i6 = -(i1 & ~i5 | i5 & ~i1);
        // i4 + i6 = 2 * (i1 | 107) - (i1 ^ 107) = i1 + 107. The flag it returns defaults to true.
        int i7 = (i4 & i6) + (i4 | i6);
        stateSlotA = i7 % 128;
        boolean enableHandshakeProtocol = QuaririaSdkConfig.enableHandshakeProtocol;
        if (i7 % 2 != 0) {
            int length = ((Object[]) null).length;
        }
        return enableHandshakeProtocol;
    }

    /**
     * 设置是否打开握手协议
     */
    public static void setEnableHandshakeProtocol(boolean enableHandshakeProtocol) {
        int i = 2 % 2;
        int i1 = stateSlotB;
        // 2 * (i1 | 9) - (i1 ^ 9) = i1 + 9.
        int i2 = ((i1 | 9) << 1) - (i1 ^ 9);
        stateSlotA = i2 % 128;
        QuaririaSdkConfig.enableHandshakeProtocol = enableHandshakeProtocol;
        if (i2 % 2 != 0) {
            int i3 = 9 / 0;
        }
    }

    /**
     * 获取握手协议超时时间*
     */
    public static int getHandshakeProtocolTimeOut() {
        int i = 2 % 2;
        // i1 - ~3 is i1 + 4, and adding -1 leaves stateSlotB = (stateSlotA + 3) % 128.
        int i1 = stateSlotA - ~3;
        int i2 = (i1 & -1) + (i1 | -1);
        stateSlotB = i2 % 128;
        int handshakeProtocolTimeOut = QuaririaSdkConfig.handshakeProtocolTimeOut;
        if (i2 % 2 == 0) {
            int length = ((Object[]) null).length;
        }
        return handshakeProtocolTimeOut;
    }

    /**
     * 设置握手协议超时时间*
     */
    public static void setHandshakeProtocolTimeOut(int handshakeProtocolTimeOut) {
        int i = 2 % 2;
        int i1 = stateSlotB;
        int i2 = (i1 ^ 0x67 | i1 & 0x67) << 1;
        int i3 = i1 ^ 0x67;
        // (i2 & -i3) + (i2 | -i3) is i2 - i3 = 2 * (i1 | 103) - (i1 ^ 103) = i1 + 103.
        int i4 = (i2 & -i3) + (i2 | -i3);
        stateSlotA = i4 % 128;
        QuaririaSdkConfig.handshakeProtocolTimeOut = handshakeProtocolTimeOut;
        int i5 = stateSlotB;
        // (i5 & 83) + (i5 | 83) = i5 + 83, replacing the stateSlotA written above.
        int i6 = (i5 & 0x53) + (i5 ^ 0x53 | i5 & 0x53);
        stateSlotA = i6 % 128;
        if (i6 % 2 != 0) {
            int i7 = 55 / 0;
        }
    }

    /**
     * 是否开启hook检查
     */
    static boolean isHookCheck() {
        int i = 2 % 2;
        // -~-(-81) - 1 equals +81, so i1 = stateSlotA + 81.
        int i1 = stateSlotA - ~-(-81) - 1;
        stateSlotB = i1 % 128;
        boolean hookCheck = QuaririaSdkConfig.hookCheck;
        // The inner term is ~121 = -122, and ~-(-122) is ~122 = -123. So i2 = stateSlotB + 122,
        // and i3 = i2 - 1 = stateSlotB + 121.
        int i2 = stateSlotB - ~-(0x79 & ~-1 | ~0 & ~121) - 1;
        int i3 = (i2 & -1) + (i2 | -1);
        stateSlotA = i3 % 128;
        return hookCheck;
    }

    /**
     * 是否开启hook检查
     */
    public static void setHookCheck(boolean hookCheck) {
        int i = 2 % 2;
        int i1 = stateSlotA;
        int i2 = -67;
        int i3 = (i1 & -i2) + (i1 | -i2);
        stateSlotB = i3 % 128;
        QuaririaSdkConfig.hookCheck = hookCheck;
        int i4 = stateSlotA;
        // Computes the same stateSlotA + 67 as above through the xor form, so stateSlotB is
        // written twice with one value.
        int i5 = (i4 & ~67 | 0x43 & ~i4) + ((i4 & 0x43) << 1);
        stateSlotB = i5 % 128;
    }

    /**
     * Returns debuggingCheck, default true. stateSlotA is written twice from stateSlotB, first
     * +107 and then +97, and only the second write remains.
     */
    static boolean isDebuggingCheck() {
        int i = 2 % 2;
        int i1 = stateSlotB + 107;
        stateSlotA = i1 % 128;
        boolean debuggingCheck = QuaririaSdkConfig.debuggingCheck;
        int i2 = stateSlotB;
        int i3 = (i2 ^ 0x61) + ((i2 & 0x61) << 1);
        stateSlotA = i3 % 128;
        if (i3 % 2 != 0) {
            int i4 = 47 / 0;
        }
        return debuggingCheck;
    }

    /**
     * 是否开启debug检查
     */
    public static void setDebuggingCheck(boolean debuggingCheck) {
        int i = 2 % 2;
        int i1 = stateSlotA;
        int i2 = ((i1 | 0x17) << 1) - (i1 ^ 0x17);
        stateSlotB = i2 % 128;
        QuaririaSdkConfig.debuggingCheck = debuggingCheck;
        int i3 = stateSlotB;
        int i4 = -57;
        int i5 = i3 & -i4;
        int i6 = -i4;
        int i7 = i3 ^ i6 | i3 & i6;
        // 2 * (i5 | i7) - (i5 ^ i7) = i5 + i7 = (i3 & 57) + (i3 | 57) = i3 + 57.
        int i8 = ((i5 | i7) << 1) - (i5 ^ i7);
        stateSlotA = i8 % 128;
        if (i8 % 2 != 0) {
            int length = ((Object[]) null).length;
        }
    }

    static boolean isRunTimeCheck() {
        int i = 2 % 2;
        int i1 = stateSlotA;
        // ~93 is -94, so i3 = (i1 & 94) + (i1 | 94) - 1 = i1 + 93. The returned flag defaults to
        // true.
        int i2 = ~(0x5d & ~0) & (0x5d | 0xffffffff);
        int i3 = (i1 & -i2) + (i1 | -i2) - 1;
        stateSlotB = i3 % 128;
        boolean runTimeCheck = QuaririaSdkConfig.runTimeCheck;
        int i4 = stateSlotA;
        int i5 = -43;
        int i6 = (i4 ^ -i5) + ((i4 & -i5) << 1);
        stateSlotB = i6 % 128;
        if (i6 % 2 == 0) {
            int length = ((Object[]) null).length;
        }
        return runTimeCheck;
    }

    /**
     * 开启运行时安全检查
     *
     * @param runTimeCheck false: 停用 ; true:激活
     */
    public static void setRunTimeCheck(boolean runTimeCheck) {
        int i = 2 % 2;
        int i1 = stateSlotA;
        // ~-(-43) is ~43 = -44, so i3 = i1 + 44. Then 2 * (i3 | -1) - (i3 ^ -1) equals i3 - 1,
        // which gives i1 + 43.
        int i2 = ~-(-43);
        int i3 = (i1 ^ -i2) + ((i1 & -i2) << 1);
        int i4 = ((i3 | -1) << 1) - (i3 ^ -1);
        stateSlotB = i4 % 128;
        QuaririaSdkConfig.runTimeCheck = runTimeCheck;
        if (i4 % 2 == 0) {
            int length = ((Object[]) null).length;
        }
        int i5 = stateSlotA;
        // i6 = -(~79) = 80, so i7 = i5 + 80 - 1 = i5 + 79.
        int i6 = -(~(0x4f & ~0) & (0x4f | 0xffffffff));
        int i7 = (i5 ^ i6) + ((i5 & i6) << 1) - 1;
        stateSlotB = i7 % 128;
        if (i7 % 2 == 0) {
            int length = ((Object[]) null).length;
        }
    }

    public static boolean isInfiniteConnectVehicle() {
        int i = 2 % 2;
        int i1 = stateSlotA;
        int i2 = -(-125);
        // ~125 is -126, so i3 = i1 + 126, and i4 = i3 - 1 = i1 + 125.
        int i3 = i1 - (i2 & ~-1 | ~0 & ~i2);
        int i4 = ((i3 | -1) << 1) - (i3 ^ -1);
        stateSlotB = i4 % 128;
        boolean infiniteConnectVehicle = QuaririaSdkConfig.infiniteConnectVehicle;
        int i5 = stateSlotB;
        int i6 = -97;
        int i7 = -i6;
        // -i6 equals i7, so i8 = (i5 & 97) + (i5 | 97) = i5 + 97.
        int i8 = (i5 & -i6) + (i5 ^ i7 | i5 & i7);
        stateSlotA = i8 % 128;
        return infiniteConnectVehicle;
    }

    public static void setInfiniteConnectVehicle(boolean infiniteConnectVehicle) {
        int i = 2 % 2;
        int i1 = stateSlotA;
        int i2 = -123;
        int i3 = i1 ^ -i2;
        int i4 = -((i1 & -i2) << 1);
        // i5 = i3 + (-i4) = (i1 ^ 123) + ((i1 & 123) << 1), which is i1 + 123.
        int i5 = ((i3 | -i4) << 1) - (i3 ^ -i4);
        stateSlotB = i5 % 128;
        QuaririaSdkConfig.infiniteConnectVehicle = infiniteConnectVehicle;
        if (i5 % 2 == 0) {
            ((Object) null).hashCode();
        }
    }

    /**
     * Returns either Constants.algorithm or QuariRiaTA_PKI after enablePKISupport has been called.
     */
    static TaAuthTypes.AuthMode getSecurityType() {
        int i = 2 % 2;
        int i1 = stateSlotA;
        int i2 = i1 ^ ~115;
        // i3 = (i1 ^ 115) + ((i1 & 115) << 1) = i1 + 115.
        int i3 = (i1 & ~115 | 0x73 & ~i1) + ((i1 & 0x73) << 1);
        stateSlotB = i3 % 128;
        TaAuthTypes.AuthMode securityType = QuaririaSdkConfig.securityType;
        // ~-(-85) is ~85 = -86, so i4 = stateSlotB + 86 - 1 = stateSlotB + 85.
        int i4 = stateSlotB - ~-(-85) - 1;
        stateSlotA = i4 % 128;
        return securityType;
    }

    /**
     * Public reader for the auto-pair flag stored by setSupportAutoPair, default true.
     */
    public static boolean supportAutoPair() {
        int i = 2 % 2;
        int i1 = stateSlotB;
        int i2 = -29;
        int i3 = (i1 | -i2) << 1;
        int i4 = -i2;
        int i5 = -(~(i1 & i4) & (i1 | i4));
        // i3 + i5 = 2 * (i1 | 29) - (i1 ^ 29) = i1 + 29. The later write gives stateSlotB =
        // stateSlotA + 93.
        int i6 = (i3 & i5) + (i3 | i5);
        stateSlotA = i6 % 128;
        boolean supportAutoPair = QuaririaSdkConfig.supportAutoPair;
        int i7 = stateSlotA;
        int i8 = -93;
        int i9 = ((i7 | -i8) << 1) - (i7 ^ -i8);
        stateSlotB = i9 % 128;
        return supportAutoPair;
    }


    /**
     * Public reader for the direct-connect flag stored by setSupportDirectConnect, default false.
     */
    public static boolean supportDirectConnect() {
        int i = 2 % 2;
        int i1 = stateSlotB;
        int i2 = -61;
        int i3 = -i2;
        int i4 = i1 ^ ~i3;
        int i5 = i1 & i3;
        int i6 = -i2;
        int i7 = -(i1 ^ i6 | i1 & i6);
        // -i7 is i1 | 61, so i8 = (i1 & 61) + (i1 | 61) = i1 + 61.
        int i8 = (i5 & -i7) + (i5 | -i7);
        stateSlotA = i8 % 128;
        boolean supportDirectConnect = QuaririaSdkConfig.supportDirectConnect;
        if (i8 % 2 != 0) {
            int i9 = 43 / 0;
        }
        int i9 = stateSlotA;
        int i10 = i9 & ~51 | 0x33 & ~i9;
        int i11 = i9 ^ ~51;
        int i12 = (i9 & 0x33) << 1;
        // i13 = (i9 ^ 51) + ((i9 & 51) << 1) = i9 + 51.
        int i13 = (i10 ^ i12) + ((i10 & i12) << 1);
        stateSlotB = i13 % 128;
        return supportDirectConnect;
    }
}
