/*
 * Validates and stores SDK-wide settings in QuaririaSdkConfig through static synchronized setters,
 * so concurrent calls are serialized on the class lock. Each setter returns 0 on success or an
 * error code. Every setter first returns 1010 while AppContextHolder reports it is not
 * initialized, so initialization must happen before any of them. The offline-time and BLE setters
 * also return 3000 for invalid arguments.
 */
package com.quariria.key.business.init;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.quariria.key.business.AppContextHolder;
import com.quariria.key.config.QuaririaSdkConfig;
import com.quariria.key.config.ble.BlePeripheralProperty;

public class QuaririaConfigBusiness {

    /**
     * 设置车辆激活类型
     *
     * @param vehicleType 激活类型
     */
    public static synchronized int setVehicleActivationType(int vehicleType) {
        if (!AppContextHolder.isInitialized()) {
            return 1010;
        }
        // Any int is stored as given; this setter does no range check.
        QuaririaSdkConfig.setActivationType(vehicleType);
        return 0;
    }

    /**
     * 设置分享离线时长
     *
     * @param offlineUsageTime 离线时长
     */
    public static synchronized int setShareKeyOfflineUsageTime(int offlineUsageTime) {
        if (!AppContextHolder.isInitialized()) {
            return 1010;
        }
        // Zero is accepted; only negative durations are rejected, for example -1 returns 3000 and
        // nothing is stored.
        if (offlineUsageTime < 0) {
            return 3000;
        }
        QuaririaSdkConfig.setOfflineUsageTime(offlineUsageTime);
        return 0;
    }

    /**
     * 使能车机上的profile设置
     *
     * @param enable 开关
     */
    public static synchronized int enableProfileSetting(boolean enable) {
        if (!AppContextHolder.isInitialized()) {
            return 1010;
        }
        // Maps the flag to a personalization type: true stores 2 and false stores 1.
        QuaririaSdkConfig.setPersonalizationType(enable ? 2 : 1);
        return 0;
    }

    /**
     * 配置广播包蓝牙名称策略及相关参数
     *
     * @param bleProperty The property of the advertising package bluetooth
     */
    public static synchronized int setBlePeripheralProperty(@NonNull BlePeripheralProperty bleProperty) {
        if (!AppContextHolder.isInitialized()) {
            return 1010;
        }
        // Both validations run before any value is written, so a rejected property leaves all five
        // BLE settings unchanged. For example, an MTU of 0 returns 3000 with nothing stored.
        if (TextUtils.isEmpty(bleProperty.getBleNamePrefix())) {
            return 3000;
        }
        if (bleProperty.getBleMtuSize() <= 0) {
            return 3000;
        }
        QuaririaSdkConfig.setBleNamePrefix(bleProperty.getBleNamePrefix());
        QuaririaSdkConfig.setBleNameType(bleProperty.getBleNameType());
        QuaririaSdkConfig.setBleLocationType(bleProperty.getLocationType());
        QuaririaSdkConfig.setBleMtuSize(bleProperty.getBleMtuSize());
        QuaririaSdkConfig.setBleAdvertisingType(bleProperty.getBleAdvertisingType());
        return 0;
    }

    /**
     * 设置rtc时钟校准方式
     *
     * @param rtcCalibrateType  rtc校准方式 1：本地时间 3：先从车机获取随机数再请求服务器时间 其他：服务器时间
     */
    public static synchronized int setRtcCalibrateType(int rtcCalibrateType) {
        if (!AppContextHolder.isInitialized()) {
            return 1010;
        }
        // The value is stored without a check, so types other than 1 and 3 are accepted as well.
        QuaririaSdkConfig.setRtcCalibrateType(rtcCalibrateType);
        return 0;
    }
}
