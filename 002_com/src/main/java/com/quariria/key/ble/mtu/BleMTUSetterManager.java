/*
 * Gives the process one BleMTUSetterManager, whose generate method lets BaseMultiton create a new
 * BleMTUSetter whenever it needs one.
 */
package com.quariria.key.ble.mtu;

import com.quariria.key.framework.BaseMultiton;

/**
 * BleMTUSetter 协商MTU的管理类
 */
public class BleMTUSetterManager extends BaseMultiton<BleMTUSetter> {

    private BleMTUSetterManager() {
    }

    /**
     * JVM class initialisation creates the instance only when getInstance first reads this holder.
     */
    private static class BleMTUSetterManagerHolder {
        private static final BleMTUSetterManager BLE_MTU_SETTER_MANAGER = new BleMTUSetterManager();
    }

    public static BleMTUSetterManager getInstance() {
        return BleMTUSetterManager.BleMTUSetterManagerHolder.BLE_MTU_SETTER_MANAGER;
    }
    @Override
    protected BleMTUSetter generate() {
        return new BleMTUSetter();
    }
}
