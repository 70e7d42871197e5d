package com.quariria.key.ble;

import com.quariria.key.framework.BaseMultiton;

import java.util.Map;

/**
 * 按VIN管理BleConnector多例对象。
 */
public class BleDeviceRegistry extends BaseMultiton<BleConnector> {
    private BleDeviceRegistry() {}

    private static class Holder {
        private static final BleDeviceRegistry INSTANCE = new BleDeviceRegistry();
    }

    public static BleDeviceRegistry getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * The connectors created so far, by VIN.
     */
    public static Map<String, BleConnector> getConnectors() {
        return getInstance().getMultitonPool();
    }

    @Override
    protected BleConnector generate() {
        return new BleConnector();
    }
}
