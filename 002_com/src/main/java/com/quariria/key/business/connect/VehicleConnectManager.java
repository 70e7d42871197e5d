/*
 * Keeps one VehicleConnector per key through BaseMultiton, created by generate, and manages what
 * all connectors share. It counts connected connectors to check a connection limit. On each state
 * update it either starts the heartbeat or, when nothing is connected, unregisters BLE receivers,
 * stops advertising and destroys the heartbeat. logout logs out every connector, then saves an
 * empty SDK login token.
 */
package com.quariria.key.business.connect;

import com.quariria.key.alive.HeartBeatMaker;
import com.quariria.key.ble.BleBroadcastReceiverManager;
import com.quariria.key.ble.advertising.BleAdvertisingStarter;
import com.quariria.key.business.InitBusiness;
import com.quariria.key.business.VehicleConnector;
import com.quariria.key.cache.AccountCache;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.framework.BaseMultiton;
import com.quariria.key.global.ContextHolder;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class VehicleConnectManager extends BaseMultiton<VehicleConnector> {
    /**
     * isOverConnectLimit is true only above this value, so four connected vehicles exceed it while
     * three do not.
     */
    private static final int MAX_CONNECT_COUNT = 3;

    private static volatile VehicleConnectManager instance;

    private VehicleConnectManager() {
    }

    public static VehicleConnectManager getInstance() {
        if (instance == null) {
            synchronized (VehicleConnectManager.class) {
                if (instance == null) {
                    instance = new VehicleConnectManager();
                }
            }
        }
        return instance;
    }

    @Override
    public VehicleConnector generate() {
        return new VehicleConnector();
    }

    /**
     * One heartbeat shared by all connectors; onCreate is called again on every update that finds
     * at least one connection.
     */
    private HeartBeatMaker heartBeatMaker = new HeartBeatMaker();


    /**
     * Connectors are logged out before the token is cleared; an exception while saving the token
     * is only logged.
     */
    public void logout() {
        // get connectList first
        ConcurrentHashMap<String, VehicleConnector> connectConcurrentHashMap = getMultitonPool();

        for (Map.Entry<String, VehicleConnector> tempVehicleConnector : connectConcurrentHashMap.entrySet()) {
            Object entry = tempVehicleConnector.getValue();
            if (entry instanceof VehicleConnector) {
                ((VehicleConnector) entry).logout();
            }
        }

        // 退出登录后，登录token为空
        try {
            AccountCache.getInstance().init(InitBusiness.getAppContext()).setSdkLoginToken("").onSave(InitBusiness.getAppContext());
        } catch (Exception exp) {
            LogUtils.d(exp.toString());
        }
    }

    /**
     * Iterates the pool's current entries; ConcurrentHashMap iteration does not throw on
     * concurrent changes but may miss them.
     */
    private int getConnectedCount() {
        int connectCount = 0;

        ConcurrentHashMap<String, VehicleConnector> connectConcurrentHashMap = getMultitonPool();

        for (Map.Entry<String, VehicleConnector> tempVehicleConnector : connectConcurrentHashMap.entrySet()) {
            Object entry = tempVehicleConnector.getValue();
            if (entry instanceof VehicleConnector && ((VehicleConnector) entry).isConnected()) {
                connectCount++;
            }
        }

        return connectCount;
    }

    public boolean isOverConnectLimit() {
        int connectCount = getConnectedCount();
        return connectCount > MAX_CONNECT_COUNT;
    }


    /**
     * 连接状态更新
     */
    public void onConnectStateUpdate() {
        // Zero connections releases the shared BLE resources; any connection keeps the heartbeat
        // running.
        if (getConnectedCount() == 0) {
            BleBroadcastReceiverManager.getSingleton().unregisterBlePairReceiver();
            BleBroadcastReceiverManager.getSingleton().unregisterBleSwitchReceiver();
            BleAdvertisingStarter.getInstance().stopAdvertise();

            heartBeatMaker.onDestroy();
        } else {
            heartBeatMaker.onCreate(ContextHolder.get());
        }
    }


}
