/*
 * Validates SDK settings and stores them in QuaririaSdkConfig, returning an int status code
 * instead of throwing. Each setter first checks InitBusiness and returns 1010 if it is not
 * initialized, so these calls must come after initialization. A rejected argument returns 3000,
 * and a stored value returns 0. Every method is static synchronized, so concurrent setters run one
 * at a time on the class lock.
 */
package com.quariria.key.business.init;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.quariria.key.business.InitBusiness;
import com.quariria.key.config.QuaririaSdkConfig;
import com.quariria.key.config.ble.BlePeripheralProperty;

/**
 * 参数设置
 */
public class QuaririaConfigBusiness {

    /**
     * 车辆的激活类型
     *
     * @param type 激活类型
     */
    public static synchronized int setVehicleActivationType(int type) {
        if (!InitBusiness.isInitialized()) {
            return 1010;
        }
        QuaririaSdkConfig.setActivationType(type);
        return 0;
    }

    /**
     * 共享钥匙线下使用的持续时间设置
     *
     * @param time 持续时间，不能为负数
     */
    public static synchronized int setShareKeyOfflineUsageTime(int time) {
        if (!InitBusiness.isInitialized()) {
            return 1010;
        }
        // Zero is accepted. Only a negative time is rejected, and it is rejected before anything
        // is stored.
        if (time < 0) {
            return 3000;
        }
        QuaririaSdkConfig.setOfflineUsageTime(time);
        return 0;
    }

    /**
     * 配置是否执行同步情景模式
     * @param enable true允许同步情景模式；false不允许同步情景模式
     */
    public static synchronized int enableProfileSetting(boolean enable) {
        if (!InitBusiness.isInitialized()) {
            return 1010;
        }
        // The boolean maps to a personalization type, so true stores 2 and false stores 1.
        QuaririaSdkConfig.setPersonalizationType(enable ? 2 : 1);
        return 0;
    }

    /**
     * ble外围设备特征设置
     * @param property 外围设备特征
     */
    public static synchronized int setBlePeripheralProperty(@NonNull BlePeripheralProperty property) {
        if (!InitBusiness.isInitialized()) {
            return 1010;
        }
        // Both checks run before any field is written, so a rejected property leaves all five
        // stored values unchanged. For example, an MTU of 0 returns 3000 and nothing is stored.
        if (TextUtils.isEmpty(property.getBleNamePrefix())) {
            return 3000;
        }
        if (property.getBleMtuSize() <= 0) {
            return 3000;
        }
        QuaririaSdkConfig.setBleNamePrefix(property.getBleNamePrefix());
        QuaririaSdkConfig.setBleNameType(property.getBleNameType());
        QuaririaSdkConfig.setBleLocationType(property.getLocationType());
        QuaririaSdkConfig.setBleMtuSize(property.getBleMtuSize());
        QuaririaSdkConfig.setBleAdvertisingType(property.getBleAdvertisingType());
        return 0;
    }

    /**
     * 钥匙rtc 校准方式设置
     * @param type 校准类型
     */
    public static synchronized int setRtcCalibrateType(int type) {
        if (!InitBusiness.isInitialized()) {
            return 1010;
        }
        QuaririaSdkConfig.setRtcCalibrateType(type);
        return 0;
    }
}
