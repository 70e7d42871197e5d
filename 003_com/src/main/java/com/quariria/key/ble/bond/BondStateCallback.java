/*
 * Listener for the bond-state result; the default does nothing.
 */
package com.quariria.key.ble.bond;

public class BondStateCallback {

    /**
     * 配对状态回调：0x81 已经配对，0 读取失败或数据无效
     */
    public void onBondState(int state) {
    }
}
