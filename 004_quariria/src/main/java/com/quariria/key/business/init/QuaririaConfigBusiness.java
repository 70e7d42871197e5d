package com.quariria.key.business.init;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.quariria.key.business.InitBusiness;
import com.quariria.key.config.QuaririaSdkConfig;
import com.quariria.key.config.ble.BlePeripheralProperty;

/**
 * SDK的配置业务
 */
public class QuaririaConfigBusiness {
    /**
     * 设定车辆钥匙激活方式
     *
     * @param type 激活方式。
     * @return 激活方式设定结果。 0-- 成功。非0-- 失败。
     */
    public static synchronized int setVehicleActivationType(int type) {
        // Every setter here checks initialization first and returns 1010 before touching
        // QuaririaSdkConfig, so a call made too early changes nothing.
        if (!InitBusiness.isInitialized()) {
            return 1010;
        }
        QuaririaSdkConfig.setActivationType(type);
        return 0;
    }

    /**
     * 分享钥匙的离线使用时长
     *
     * @param time 离线使用时长。
     * @return 分享钥匙离线使用时长设定结果。 0-- 成功。非0-- 失败。
     */
    public static synchronized int setShareKeyOfflineUsageTime(int time) {
        if (!InitBusiness.isInitialized()) {
            //未初始化
            return 1010;
        }
        // Zero is accepted; only negative durations are rejected with 3000.
        if (time < 0) {
            //参数错误
            return 3000;
        }
        QuaririaSdkConfig.setOfflineUsageTime(time);
        return 0;
    }

    /**
     * 是否开启Profile设定。
     *
     * @param isEnable true--打开。false--关闭。
     * @return 是否开启设置的结果。0－－成功，非0－－失败。
     */
    public static synchronized int enableProfileSetting(boolean isEnable) {
        if (!InitBusiness.isInitialized()) {
            //未初始化
            return 1010;
        }
        // Maps the flag to a personalization type, where true gives 2 and false gives 1.
        QuaririaSdkConfig.setPersonalizationType(isEnable ? 2 : 1);
        return 0;
    }

    /**
     * 设定蓝牙外设参数。
     *
     * @param blePeripheralProperty 蓝牙外设参数。
     * @return 蓝牙外设参数设定结果。 0-- 成功。非0-- 失败。
     */
    public static synchronized int setBlePeripheralProperty(@NonNull BlePeripheralProperty blePeripheralProperty) {
        if (!InitBusiness.isInitialized()) {
            //未初始化
            return 1010;
        }
        // Both checks run before any setter, so a rejected property leaves every stored BLE value
        // unchanged instead of half applied.
        if (TextUtils.isEmpty(blePeripheralProperty.getBleNamePrefix())) {
            return 3000;
        }
        // The MTU size must be positive; 0 or a negative value returns 3000.
        if (blePeripheralProperty.getBleMtuSize() <= 0) {
            return 3000;
        }

        QuaririaSdkConfig.setBleNamePrefix(blePeripheralProperty.getBleNamePrefix());
        QuaririaSdkConfig.setBleNameType(blePeripheralProperty.getBleNameType());
        QuaririaSdkConfig.setBleLocationType(blePeripheralProperty.getLocationType());
        QuaririaSdkConfig.setBleMtuSize(blePeripheralProperty.getBleMtuSize());
        QuaririaSdkConfig.setBleAdvertisingType(blePeripheralProperty.getBleAdvertisingType());
        return 0;
    }


    /**
     * Set rtc calibrate type
     *
     * @param calibrateType calibrate type
     * @return result
     */
    public static synchronized int setRtcCalibrateType(int calibrateType) {
        if (!InitBusiness.isInitialized()) {
            //未初始化
            return 1010;
        }
        // The value is stored without a range check; RtcManager treats 1 as no calibration and 3
        // as reading a random from the device first.
        QuaririaSdkConfig.setRtcCalibrateType(calibrateType);
        return 0;
    }


}
