/*
 * Handles a failed vehicle connection in a fixed order. It logs the failure and refreshes the
 * resources shared by all connections. It then reports the error either to the activation listener
 * or to the global connection listener. Finally it either starts an automatic reconnect or
 * notifies a manual disconnect, with ReconnectRules deciding both the reported error and whether
 * to reconnect.
 */
package com.quariria.key.business.connect;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.quariria.key.alive.ReconnectRules;
import com.quariria.key.business.VehicleAliveNotifier;
import com.quariria.key.business.activate.VehicleActivateManager;
import com.quariria.key.business.bean.QuaririaVehicleProperty;
import com.quariria.key.exception.QuaririaException;
import com.quariria.key.global.ConnectGlobalDelegate;
import com.quariria.key.global.ContextHolder;
import com.quariria.key.util.AresLog;
import com.quariria.key.util.DLog;

/**
 * Connect module
 */
public class VehicleConnectHelper {

    private static final String TAG = "VehicleConnectHelper";


    /**
     * 连接失败处理
     *
     * @param vehicleProperty 车辆信息
     * @param ex              异常
     */

    public static void onVehicleConnectFailed(@NonNull QuaririaVehicleProperty vehicleProperty, @NonNull QuaririaException ex) {
        String vin = vehicleProperty.getVin();
        // 先记录日志
        if (TextUtils.isEmpty(vin)) {
            // An empty vin is replaced with a placeholder, which then serves as the key for the
            // connector lookups and callbacks below.
            vin = "unknown vin";
        }
        AresLog.logConnectFail(vin, ex);

        // Recounts connected vehicles, tearing down the shared receivers, advertising and
        // heartbeat when none remain.
        VehicleConnectManager.getInstance().onConnectStateUpdate();

        // 如果已经开始激活，就走激活回调
        if (null != VehicleConnectManager.getInstance().get(vin).getActivateConnectListener() && VehicleActivateManager.getInstance().get(vin).isActivating()) {
            VehicleConnectManager.getInstance().get(vin).getActivateConnectListener().onError(ex);
            return;
        }
        DLog.d(TAG, "连接失败，回调外部: " + ex.toString());

        // 回调连接失败，自动连接且可重连时改报自动重连错误
        if (VehicleConnectManager.getInstance().get(vin).isAutoConnect() && ReconnectRules.canReconnectAfterException(ex)) {
            if (1011 == ex.errorCode) {
                ConnectGlobalDelegate.getIns().getVehicleConnectListener().onConnectFail(vin, ex);
            } else {
                QuaririaException quaririaException = new QuaririaException(4011);
                ConnectGlobalDelegate.getIns().getVehicleConnectListener().onConnectFail(vin, quaririaException);
            }
        } else {
            ConnectGlobalDelegate.getIns().getVehicleConnectListener().onConnectFail(vin, ex);
        }

        // 是否发起自动重连
        if (ReconnectRules.canReconnectAfterException(ex) && ReconnectRules.getSingleton().shouldReconnect(vin)) {
            VehicleAliveNotifier.connectFailed(ContextHolder.get(), vin);
            VehicleConnectManager.getInstance().get(vin).autoConnectVehicle(vehicleProperty);
        } else {
            DLog.d(TAG, "自动重连条件不满足，不发起重连");
            VehicleAliveNotifier.disConnectManual(ContextHolder.get(), vin);
        }
    }
}
