/*
 * Static synchronized setters that copy caller settings into QuaririaSdkConfig once SDK
 * initialisation has succeeded. Each method returns 0 on success and 1010 when InitBusiness
 * reports that initialisation has not succeeded; two of them also return 3000 when an argument
 * fails validation. Nothing is written to the config when a method returns early. Because every
 * method locks the class, calls to these methods cannot interleave, so the five BLE values are
 * stored together.
 */
package com.quariria.key.business.init;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.quariria.key.business.InitBusiness;
import com.quariria.key.config.QuaririaSdkConfig;
import com.quariria.key.config.ble.BlePeripheralProperty;

public class QuaririaConfigBusiness {

    /**
     * 设置车辆的激活方式
     *
     * @param activateType 激活方式
     * @return 设置是否成功
     */
    public static synchronized int setVehicleActivationType(int activateType) {
        // The init check comes first, so an uninitialised SDK gets 1010 even when the argument is
        // also invalid.
        if (!InitBusiness.isInitSuccess()) {
            return 1010;
        }
        QuaririaSdkConfig.setActivationType(activateType);
        return 0;
    }

    /**
     * 设置分享钥匙的离线使用时长
     *
     * @param time 离线使用时长，不能小于0
     * @return 设置是否成功
     */
    public static synchronized int setShareKeyOfflineUsageTime(int time) {
        if (!InitBusiness.isInitSuccess()) {
            return 1010;
        }
        // Zero is accepted; only negative durations are rejected.
        if (time < 0) {
            return 3000;
        }
        QuaririaSdkConfig.setOfflineUsageTime(time);
        return 0;
    }

    /**
     * 是否需要获取车机端的Profile
     *
     * @return 是否支持获取profile
     */
    public static synchronized int enableProfileSetting(boolean enable) {
        if (!InitBusiness.isInitSuccess()) {
            return 1010;
        }
        // The boolean becomes a personalization type: true stores 2 and false stores 1.
        QuaririaSdkConfig.setPersonalizationType(
                enable ? 2 : 1);
        return 0;
    }

    /**
     * 蓝牙扫描和连接部分设备属性
     * @param peripheralProperty 蓝牙属性集合（包含蓝牙名称前缀、名称获取方式、定位精度要求、MTU大小、广播类型）
     * @return 是否设置成功
     */
    public static synchronized int setBlePeripheralProperty(@NonNull BlePeripheralProperty peripheralProperty) {
        if (!InitBusiness.isInitSuccess()) {
            return 1010;
        }
        // An empty or null name prefix is rejected.
        if (TextUtils.isEmpty(peripheralProperty.getBleNamePrefix())) {
            return 3000;
        }
        // Both checks run before any setter, so a rejected property leaves every BLE setting
        // unchanged. An MTU of 0 or below is refused, while name type, location type and
        // advertising type are copied without checks.
        if (peripheralProperty.getBleMtuSize() <= 0) {
            return 3000;
        }
        QuaririaSdkConfig.setBleNamePrefix(peripheralProperty.getBleNamePrefix());
        QuaririaSdkConfig.setBleNameType(peripheralProperty.getBleNameType());
        QuaririaSdkConfig.setBleLocationType(peripheralProperty.getLocationType());
        QuaririaSdkConfig.setBleMtuSize(peripheralProperty.getBleMtuSize());
        QuaririaSdkConfig.setBleAdvertisingType(peripheralProperty.getBleAdvertisingType());
        return 0;
    }

    /**
     * 设置 RTC 时间校准方式
     *
     * @param rtcCalibrateType 校准方式
     * @return 是否设置成功
     */
    public static synchronized int setRtcCalibrateType(int rtcCalibrateType) {
        if (!InitBusiness.isInitSuccess()) {
            return 1010;
        }
        QuaririaSdkConfig.setRtcCalibrateType(rtcCalibrateType);
        return 0;
    }

}
