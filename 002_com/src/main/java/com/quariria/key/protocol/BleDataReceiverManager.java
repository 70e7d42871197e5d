/*
 * Keeps one BleDataReceiverManager per process and gives its BaseMultiton base a new
 * BleDataReceiver each time generate is called. The private constructor makes getInstance the only
 * way to reach it.
 */
package com.quariria.key.protocol;

import com.quariria.key.ble.logic.BleDataReceiver;
import com.quariria.key.framework.BaseMultiton;

/**
 * FileName: BleDataReceiverManager
 * Description: 蓝牙数据接收器工厂
 */
public class BleDataReceiverManager extends BaseMultiton<BleDataReceiver> {
    private BleDataReceiverManager(){}

    /**
     * The JVM initializes this holder class on the first getInstance call, so the instance is
     * created lazily and only once.
     */
    private static class BleDataReceiverManagerHolder {
        private static final BleDataReceiverManager BLE_DATA_SENDER_MANAGER = new BleDataReceiverManager();
    }

    /**
     * 获取单例模式的蓝牙数据接收器工厂
     * @return 单例的蓝牙数据接收器工厂
     */
    public static BleDataReceiverManager getInstance() {
        return BleDataReceiverManagerHolder.BLE_DATA_SENDER_MANAGER;
    }

    @Override
    protected BleDataReceiver generate() {
        return new BleDataReceiver();
    }
}
