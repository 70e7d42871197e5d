/*
 * Keeps one BleDataSenderManager per process, reached only through getInstance, and gives its
 * BaseMultiton base a new BleDataSender from each generate call.
 */
package com.quariria.key.protocol;

import com.quariria.key.ble.logic.BleDataSender;
import com.quariria.key.framework.BaseMultiton;

public class BleDataSenderManager extends BaseMultiton<BleDataSender> {
    private  BleDataSenderManager(){}

    /**
     * Loaded on the first getInstance call, so the single instance is built lazily and exactly
     * once.
     */
    private static class BleDataLayerManagerHolder {
        private static final BleDataSenderManager BLE_DATA_SENDER_MANAGER = new BleDataSenderManager();
    }

    /**
     * 获取蓝牙数据发送管理器的单例
     * @return 蓝牙数据发送管理器的单例
     */
    public static BleDataSenderManager getInstance() {
        return BleDataLayerManagerHolder.BLE_DATA_SENDER_MANAGER;
    }

    @Override
    protected BleDataSender generate() {
        return new BleDataSender();
    }
}
