package com.quariria.key.config.ble;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Description : BLE Location 的定位模式
 */
@Retention(RetentionPolicy.SOURCE)
public @interface BleLocationType {

    // 无定位
    int NONE = 1;
    // 单外设定位
    int SINGLE_PERIPHERAL = 2;
    // 多外设定位
    int MULTI_PERIPHERAL = 3;
    // 多外设定位，可同时连接到多个BLE Peripheral
    int MULTI_PERIPHERAL_MULTI_CONNECT = 4;
    // 单外设定位，带简单校准
    int SINGLE_PERIPHERAL_WITH_SIMPLE_CALIBRATE = 5;
    // 多外设定位，带自校准
    int MULTI_PERIPHERAL_WITH_SELF_CALIBRATION = 6;
}
