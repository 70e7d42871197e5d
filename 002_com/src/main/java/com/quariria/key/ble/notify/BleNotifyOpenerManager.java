/*
 * Gives the process one BleNotifyOpenerManager, whose generate method lets BaseMultiton create a
 * new BleNotifyOpener whenever it needs one.
 */
package com.quariria.key.ble.notify;

import com.quariria.key.compat.stone.business.blebusiness.notify.BleNotifyOpener;
import com.quariria.key.framework.BaseMultiton;

/**
 * BleNotifyOpener 打开特征值通知的管理类
 */
public class BleNotifyOpenerManager extends BaseMultiton<BleNotifyOpener> {

    private BleNotifyOpenerManager() {
    }

    /**
     * JVM class initialisation creates the instance only when getInstance first reads this holder,
     * so no explicit locking is needed.
     */
    private static class BleNotifyManagerHolder {
        private static final BleNotifyOpenerManager BLE_NOTIFY_OPENER_MANAGER = new BleNotifyOpenerManager();
    }

    public static BleNotifyOpenerManager getInstance() {
        return BleNotifyManagerHolder.BLE_NOTIFY_OPENER_MANAGER;
    }

    @Override
    protected BleNotifyOpener generate() {
        return new BleNotifyOpener();
    }
}
