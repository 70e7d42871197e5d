package com.quariria.key.ble.bonded;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Source-only int constants for bond states. BOND_BONDED matches the first status byte 0x81 read
 * from the vehicle.
 */
@Retention(RetentionPolicy.SOURCE)
public @interface BleBondState {
    int BOND_INVALID   = -1;                //0xFF 数据无效
    int BOND_UNDEFINED = 0;                 //0x00 未定义
    int BOND_NONE      = 1;                 //0x01 未配对
    int BOND_BONDING   = 2;                 //0x02 配对中
    int BOND_INIT      = 0x11;              //0x11
    int BOND_BONDED    = 129;               //0x81 配对成功
}
