/*
 * Decides whether a keep-alive wake-up or a widget may act on a vehicle, then asks the pooled
 * VehicleConnector for that VIN to auto-connect or disconnect. Both methods stop early when the
 * VIN is empty or the business layer is not initialized, and neither uses its context argument.
 */
package com.quariria.key.alive;

import android.content.Context;
import android.text.TextUtils;

import com.quariria.key.business.InitBusiness;
import com.quariria.key.business.VehicleConnector;
import com.quariria.key.business.bean.QuaririaVehicleProperty;
import com.quariria.key.business.vehicle.VehicleConnectionPool;
import com.quariria.key.components.implementation.log.LogUtils;

public class AliveToConnectHelper {
    private static final String TAG = "AliveToConnectHelper";

    /**
     * Returns true when the vehicle is already connected or an auto-connect was started. Returns
     * false on an empty VIN, when not initialized, when there is no stored property, or when the
     * property's VIN differs.
     */
    public static boolean tryToConnect(Context context, String vin) {
        LogUtils.d(TAG, "保活服务唤醒的自动连接 " + vin);
        if (TextUtils.isEmpty(vin)) {
            return false;
        }
        if (!InitBusiness.isInitialized()) {
            LogUtils.d(TAG, "未安全初始化，保活服务唤醒的行为不连接");
            return false;
        }

        QuaririaVehicleProperty vehicleProperty = ((VehicleConnector) VehicleConnectionPool.getInstance().get(vin))
                .getVehicleProperty();

        if (vehicleProperty == null) {
            LogUtils.d(TAG, "数据不完成，保活服务唤醒的行为不连接");
            return false;
        }

        if (((VehicleConnector) VehicleConnectionPool.getInstance().get(vin)).isConnected()) {
            LogUtils.d(TAG, "车辆已经连接，保活服务唤醒的行为不连接");
            return true;
        }

        // The VIN comparison ignores case, so "abc123" matches a stored "ABC123".
        if (vin.equalsIgnoreCase(vehicleProperty.getVin())) {
            LogUtils.d(TAG, "保活服务唤醒的连接正在进行...");
            ((VehicleConnector) VehicleConnectionPool.getInstance().get(vin)).autoConnectVehicle(vehicleProperty);
            return true;
        }

        return false;
    }

    /**
     * Reports nothing to the caller, so a skipped disconnect is visible only in the log.
     */
    public static void tryToDisConnect(Context context, String vin) {
        LogUtils.d(TAG, "widget尝试主动断开车辆");
        if (TextUtils.isEmpty(vin)) {
            LogUtils.d(TAG, "vin is null，widget尝试主动断开车辆失败");
            return;
        }
        if (!InitBusiness.isInitialized()) {
            LogUtils.d(TAG, "未安全初始化，widget尝试主动断开车辆失败");
            return;
        }
        VehicleConnector vehicle = (VehicleConnector) VehicleConnectionPool.getInstance()
                .get(vin);
        vehicle.disconnectVehicle(vin);
    }

}
