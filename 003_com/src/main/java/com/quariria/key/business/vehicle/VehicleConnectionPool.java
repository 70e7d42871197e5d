/*
 * Singleton map of VehicleConnector objects keyed by vin, built on BleConnectionMap, whose
 * generate override supplies a new VehicleConnector. It also owns one AliveTimer. disconnectIfIdle
 * stops that timer, the Bluetooth receivers and the advertising monitor when no connector is
 * connected, and starts the timer otherwise. releaseAll clears the key on every connector and then
 * blanks the stored login token.
 */
package com.quariria.key.business.vehicle;

import android.content.Context;

import com.quariria.key.alive.AliveTimer;
import com.quariria.key.ble.BleBroadcastReceiverManager;
import com.quariria.key.ble.advertising.BleAdvertisingMonitor;
import com.quariria.key.business.InitBusiness;
import com.quariria.key.business.VehicleConnector;
import com.quariria.key.cache.AccountCache;
import com.quariria.key.cache.AppStateCache;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.pool.BleConnectionMap;

import java.util.Map;

/**
 * 蓝牙连接池
 */
public class VehicleConnectionPool extends BleConnectionMap {

    /**
     * Keep alive timer
     */
    private AliveTimer keepAlive;

    /**
     * Singleton instance
     */
    private static volatile VehicleConnectionPool instance;

    @Override
    public Object generate() {
        // Each call returns a new connector with no shared state.
        return new VehicleConnector();
    }

    /**
     * Private
     */
    private VehicleConnectionPool() {
        keepAlive = new AliveTimer();
    }

    /**
     * Singleton get method
     *
     * @return VehicleConnectionPool
     */
    public static VehicleConnectionPool getInstance() {
        // Double-checked locking on the class; the volatile field makes the constructed pool
        // visible to other threads once assigned.
        if (null == instance) {
            synchronized (VehicleConnectionPool.class) {
                if (null == instance) {
                    instance = new VehicleConnectionPool();
                }
            }
        }
        return instance;
    }

    /**
     * Release all
     */
    public final void releaseAll() {
        // Entries that are not VehicleConnector are skipped.
        for (Map.Entry item : getMultitonPool().entrySet()) {
            Object value = item.getValue();
            if (value instanceof VehicleConnector) {
                VehicleConnector connector = (VehicleConnector) value;
                // Every connector clears its key, and one that is connected disconnects first.
                connector.clearVehicleKey();
            }
        }
        // 兼容资源释放时，使token失效的场景
        try {
            // The token is set to an empty string and saved. Any exception here is only logged, so
            // this step never makes releaseAll throw.
            AccountCache.getInstance().refreshIfChanged(InitBusiness.getContext())
                    .setSdkLoginToken("").onSave(InitBusiness.getContext());
        } catch (Exception e) {
            LogUtils.d(e.toString());
        }
    }

    /**
     * Disconnect
     */
    public final void disconnectIfIdle() {

        int connectedCount = 0;
        for (Map.Entry item : getMultitonPool().entrySet()) {
            Object value = item.getValue();
            if (value instanceof VehicleConnector) {
                VehicleConnector connector = (VehicleConnector) value;
                if (connector.isConnected()) {
                    connectedCount++;
                }
            }
        }
        // With no connected connector, the bond and switch receivers are unregistered and
        // advertising monitoring and the keep-alive timer stop. With one or more connected, the
        // timer is started with InitBusiness's context or the AppStateCache fallback.
        if (connectedCount == 0) {
            BleBroadcastReceiverManager.getInstance().unregisterBondReceiver();
            BleBroadcastReceiverManager.getInstance().unregisterSwitchReceiver();
            BleAdvertisingMonitor.getInstance().stopMonitoring();
            keepAlive.stop();
        } else {
            Context context = InitBusiness.getContext();
            if (context == null) {
                AppStateCache.ensureInitialized();
                context = AppStateCache.getContext();
            }
            keepAlive.start(context);
        }

    }

}
