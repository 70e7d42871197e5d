/*
 * Starts or ends a vehicle connection for one VIN on behalf of a keep-alive service or widget.
 * Both methods first require a non-empty VIN and a successful business initialisation. They then
 * act through the per-VIN handler from VehicleConnectManager, and neither uses its context
 * argument.
 */
package com.quariria.key.alive;

import android.content.Context;
import android.text.TextUtils;

import com.quariria.key.business.InitBusiness;
import com.quariria.key.business.bean.QuaririaVehicleProperty;
import com.quariria.key.business.connect.VehicleConnectManager;
import com.quariria.key.components.implementation.log.LogUtils;

/**
 * @desc 保活的连接
 */
public class AliveToConnectHelper {

    private static final String TAG = "AliveToConnectHelper";

    public static boolean tryToConnect(Context context, String vin) {

        LogUtils.d(TAG, "保活服务唤醒的自动连接 " + vin);
        if (TextUtils.isEmpty(vin)) {
            return false;
        }

        if (!InitBusiness.isInitSuccess()) {
            LogUtils.d(TAG, "未安全初始化，保活服务唤醒的行为不连接");
            return false;
        }

        // A connection needs stored vehicle data, since that property is what the auto-connect
        // call is given.
        QuaririaVehicleProperty quaririaVehicleProperty = VehicleConnectManager.getInstance().get(vin).getVehicleProperty();
        if (null == quaririaVehicleProperty) {
            LogUtils.d(TAG, "数据不完成，保活服务唤醒的行为不连接");
            return false;
        }

        // An existing connection counts as success, so callers get true without a second connect
        // attempt.
        if (VehicleConnectManager.getInstance().get(vin).isConnected()) {
            LogUtils.d(TAG, "车辆已经连接，保活服务唤醒的行为不连接");
            return true;
        }

        // Connects only when the stored property belongs to the requested VIN, compared ignoring
        // case; a mismatch returns false.
        if (vin.equalsIgnoreCase(quaririaVehicleProperty.getVin())) {
            LogUtils.d(TAG, "保活服务唤醒的连接正在进行...");
            VehicleConnectManager.getInstance().get(vin).autoConnectVehicle(quaririaVehicleProperty);
            return true;
        }
        return false;
    }

    public static void tryToDisConnect(Context context, String vin) {
        LogUtils.d(TAG, "widget尝试主动断开车辆");
        if (TextUtils.isEmpty(vin)) {
            LogUtils.d(TAG, "vin is null，widget尝试主动断开车辆失败");
            return;
        }

        if (!InitBusiness.isInitSuccess()) {
            LogUtils.d(TAG, "未安全初始化，widget尝试主动断开车辆失败");
            return;
        }
        VehicleConnectManager.getInstance().get(vin).disconnectVehicle(vin);
    }
}
