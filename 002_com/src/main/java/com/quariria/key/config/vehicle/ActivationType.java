package com.quariria.key.config.vehicle;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Description : 激活类型
 */
@Retention(RetentionPolicy.SOURCE)
public @interface ActivationType {

    // 激活及灌入密钥阶段不需要车辆信息
    int ACTIVATE_WITHOUT_VEHICLE = 1;
    // 激活及灌入密钥时，需要车辆信息，车辆配置信息通用
    int ACTIVATE_WITH_VEHICLE_UNIVERSAL = 2;
    // 激活及灌入密钥时，需要车辆信息，车辆配置信息专用
    int ACTIVATE_WITH_VEHICLE_SPECIAL = 3;
}
