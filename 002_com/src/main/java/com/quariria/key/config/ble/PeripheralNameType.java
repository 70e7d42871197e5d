/*
 * Int codes that choose how the BLE Local Name is made up, as returned by
 * SDKConfigManager.getBleNameType. The builder default is BY_PERIPHERAL_MAC.
 */
package com.quariria.key.config.ble;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface PeripheralNameType {
    // 根据车辆的VIN码命名
    int BY_VEHICLE_VIN = 1;
    // 根据外设的MAC地址命名
    int BY_PERIPHERAL_MAC = 2;
    // 根据外设的VIN码和MAC命名，VIN码在前
    int BY_PERIPHERAL_VIN_MAC = 3;
    // 根据外设的MAC地址和VIN码命名，MAC在前
    int BY_PERIPHERAL_MAC_VIN = 4;
}
