package com.quariria.key.config.ble;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Description : BLE Peripheral 的类型
 */
@Retention(RetentionPolicy.SOURCE)
public @interface PeripheralType {
    // 车端
    int VEHICLE = 1;
    // 充电桩
    int CHARGING_PILE = 2;
}
