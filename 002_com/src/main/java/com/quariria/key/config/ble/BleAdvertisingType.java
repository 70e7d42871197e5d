package com.quariria.key.config.ble;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Description : BLE Advertising 的BLE广播模式，是指的车端的搜索模式
 */
@Retention(RetentionPolicy.SOURCE)
public @interface BleAdvertisingType {
    // 车端不支持搜索广播
    int NONE = 1;
    // 车端支持搜索的广播包的设备
    int SIMPLE_ADVERTISING = 2;
    // 车端增加了负载，由车端判定当前广播帧是否合理
    int IDENTIFIED_ADVERTISING = 3;
}
