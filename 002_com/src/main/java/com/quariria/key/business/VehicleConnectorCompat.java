/*
 * Passes connection events from ConnectGlobalDelegate on to a listener of the compat
 * VehicleConnectListener type. One fixed proxy, registered with the delegate, forwards each event.
 * It renames the pair-code and failure callbacks and turns QuaririaException into VckException.
 * Events that arrive with no listener set are dropped.
 */
package com.quariria.key.business;

import com.quariria.key.exception.QuaririaException;
import com.quariria.key.global.ConnectGlobalDelegate;
import com.quariria.key.listener.VehicleConnectListener;

public class VehicleConnectorCompat {
    private static VehicleConnectorCompat instance = new VehicleConnectorCompat();
    private com.quariria.key.compat.stone.business.listener.VehicleConnectListener listener;
    private VehicleConnectorCompat(){}

    public static VehicleConnectorCompat getInstance(){
        return instance;
    }

    /**
     * Registers the same proxy on every call; passing null keeps the proxy registered but makes it
     * drop events.
     */
    public void setVehicleConnectListener(com.quariria.key.compat.stone.business.listener.VehicleConnectListener listener) {
        this.listener = listener;
        ConnectGlobalDelegate.getIns().setVehicleConnectListener(proxyListener);
    }

    /**
     * Reads the listener field when each event arrives, so a later setVehicleConnectListener call
     * takes effect without registering again.
     */
    private VehicleConnectListener proxyListener = new VehicleConnectListener() {
        @Override
        public void onConnected(String vin) {//设备连接成功
            if (null != listener){
                listener.onConnected(vin);
            }
        }

        @Override
        public void onReceivePairCode(String vin, String pairCode) {
            if (null != listener){
                listener.onPairCode(vin,pairCode);
            }
        }

        @Override
        public void onDisconnect(String vin) {//连接已断开
            if (null != listener){
                listener.onDisconnect(vin);
            }
        }

        @Override
        public void onConnectFail(String vin, QuaririaException e) {
            if (null != listener){
                listener.onConnectFailure(vin,e.toVckException());
            }
        }
    };
}
