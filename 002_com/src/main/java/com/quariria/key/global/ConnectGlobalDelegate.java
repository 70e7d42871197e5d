/*
 * Process-wide holder for the app's vehicle connect listener and vehicle warn listener.
 * getVehicleConnectListener never returns null: if no listener is registered, it logs an error and
 * returns a new no-op VehicleConnectListener. getVehicleWarnListener returns the field as it is,
 * which is null until set.
 */
package com.quariria.key.global;

import com.quariria.key.compat.stone.business.listener.VehicleWarnListener;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.listener.VehicleConnectListener;

public class ConnectGlobalDelegate {

    private static final String TAG = "ConnectGlobalDelegate";

    public static ConnectGlobalDelegate getIns() {
        return ConnectGlobalDelegate.Holder.delegateInstance;
    }

    /**
     * The JVM initializes Holder only on the first getIns call, and class initialization runs
     * once, so every caller gets the same instance.
     */
    private static class Holder {
        private static final ConnectGlobalDelegate delegateInstance
                = new ConnectGlobalDelegate();
    }

    /**
     * 以下两个监听器，请勿持有context或非static的handler，建议监听器所在页面酌情销毁，
     * 否则有内存泄漏风险。
     */
    private VehicleConnectListener vehicleConnectListener;

    /**
     * 代理
     */
    public void setVehicleConnectListener(VehicleConnectListener connectListener) {
        this.vehicleConnectListener = connectListener;
    }

    public VehicleConnectListener getVehicleConnectListener() {
        if (null == vehicleConnectListener) {
            LogUtils.e(TAG, "App should set VehicleConnectLister");
            // The fallback is created fresh on each call and never stored, so the error is logged
            // on every call until a listener is set.
            return new VehicleConnectListener();
        }
        return vehicleConnectListener;
    }

    /**
     * 单独暂存的代理（不是集合）
     */
    private VehicleWarnListener vehicleWarnListener;

    public VehicleWarnListener getVehicleWarnListener() {
        return vehicleWarnListener;
    }

    public void setVehicleWarnListener(VehicleWarnListener vehicleWarnListener) {
        this.vehicleWarnListener = vehicleWarnListener;
    }

}
