/*
 * Handles a failed vehicle connection: it logs the failure, lets the pool drop Bluetooth work if
 * nothing is connected, and reports the error. It then either starts another connect attempt or
 * broadcasts a manual disconnect. The error goes to the connector's own callback only when one is
 * set and the vin is activated. That path returns at once, so it triggers neither a reconnect nor
 * a broadcast; otherwise the global listener is told and the retry decision follows.
 */
package com.quariria.key.business.vehicle;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.quariria.key.alive.ReconnectRules;
import com.quariria.key.business.AliveServiceBroadcaster;
import com.quariria.key.business.InitBusiness;
import com.quariria.key.business.VehicleConnector;
import com.quariria.key.business.activation.ActivateComponent;
import com.quariria.key.business.activation.VehicleActivator;
import com.quariria.key.business.bean.QuaririaVehicleProperty;
import com.quariria.key.cache.AppStateCache;
import com.quariria.key.delegate.ConnectGlobalDelegate;
import com.quariria.key.exception.QuaririaException;
import com.quariria.key.util.AresLog;
import com.quariria.key.util.DLog;

/**
 * Vehicle connect logical
 */
public class VehicleConnectHelper {
    /**
     * Handle connect failed
     */
    public static void handleConnectFail(@NonNull QuaririaVehicleProperty vehicle, @NonNull QuaririaException e) {
        String vin = vehicle.getVin();
        if (TextUtils.isEmpty(vin)) {
            // The placeholder is used for the log and for the pool and activator lookups below.
            vin = "unknown vin";
        }

        AresLog.logConnectFail(vin, e);

        // Disconnect ble if idle
        VehicleConnectionPool.getInstance().disconnectIfIdle();

        // Check internal or external
        if (null != ((VehicleConnector) VehicleConnectionPool.getInstance().get(vin)).getConnectCallback()
                && ((VehicleActivator) ActivateComponent.getInstance().get(vin)).isActivated()) {
            // Report inside
            ((VehicleConnector) VehicleConnectionPool.getInstance().get(vin)).getConnectCallback().onError(e);
            return;
        } else {
            DLog.d("VehicleConnectHelper", "连接失败，回调外部: " + e.toString());
            // Report outside SDK
            if (((VehicleConnector) VehicleConnectionPool.getInstance().get(vin)).isInfiniteConnect()
                    && ReconnectRules.shouldReconnect(e)
                    && 1011 != e.errorCode) {
                // If infinite connect
                QuaririaException exception = new QuaririaException(4011);
                ConnectGlobalDelegate.getInstance().getListener().onConnectFail(vin, exception);
            } else {
                ConnectGlobalDelegate.getInstance().getListener().onConnectFail(vin, e);
            }
        }

        // Auto relive if possible
        if (ReconnectRules.shouldReconnect(e) && ReconnectRules.getInstance().consumeRetry(vin)) {
            // InitBusiness may have no context; AppStateCache is initialized and its context used
            // instead.
            Context context = InitBusiness.getContext();
            if (context == null) {
                AppStateCache.ensureInitialized();
                context = AppStateCache.getContext();
            }
            AliveServiceBroadcaster.broadcastConnectFailed(context, vin);
            ((VehicleConnector) VehicleConnectionPool.getInstance().get(vin)).autoConnectVehicle(vehicle);
        } else {
            DLog.d("VehicleConnectHelper", "自动重连条件不满足，不发起重连");
            Context context = InitBusiness.getContext();
            if (context == null) {
                AppStateCache.ensureInitialized();
                context = AppStateCache.getContext();
            }
            AliveServiceBroadcaster.broadcastManualDisconnect(context, vin);
        }
    }
}
