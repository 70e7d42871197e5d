/*
 * Handles wake-ups for one VIN from a keep-alive service or a widget. After checking that the VIN
 * is not empty and that InitBusiness is initialized, it looks up that VIN's VehicleConnector in
 * BusinessRegistryE. It then either starts an automatic connection or disconnects.
 */
package com.quariria.key.alive;

import android.content.Context;
import android.text.TextUtils;

import com.quariria.key.business.InitBusiness;
import com.quariria.key.business.VehicleConnector;
import com.quariria.key.business.bean.QuaririaVehicleProperty;
import com.quariria.key.business.registry.BusinessRegistryE;
import com.quariria.key.components.implementation.log.LogUtils;

public class AliveToConnectHelper {

    private static final String TAG = "AliveToConnectHelper";

    /**
     * Returns true when the vehicle is already connected or an auto-connect was started. Returns
     * false when the VIN is empty, initialization is not done, no vehicle property is stored, or
     * the stored property's VIN differs from the argument.
     */
    public static boolean tryToConnect(Context mContext, String vin) {
        LogUtils.d(TAG, "保活服务唤醒的自动连接 " + vin);

        if (TextUtils.isEmpty(vin)) {
            return false;
        }

        if (!InitBusiness.isInitialized()) {
            LogUtils.d(TAG, "未安全初始化，保活服务唤醒的行为不连接");
            return false;
        }

        QuaririaVehicleProperty quaririaVehicleProperty = ((VehicleConnector) BusinessRegistryE.getInstance().get(
                vin)).getVehicleProperty();
        if (quaririaVehicleProperty == null) {
            LogUtils.d(TAG, "数据不完成，保活服务唤醒的行为不连接");
            return false;
        }

        // The connected check runs before the VIN match, so a connected vehicle yields true even
        // when the stored property's VIN differs.
        if (((VehicleConnector) BusinessRegistryE.getInstance().get(vin)).isConnected()) {
            LogUtils.d(TAG, "车辆已经连接，保活服务唤醒的行为不连接");
            return true;
        }

        // The match ignores case, so a lower-case VIN still matches an upper-case stored one and
        // triggers autoConnectVehicle.
        if (vin.equalsIgnoreCase(quaririaVehicleProperty.getVin())) {
            //同一辆车
            LogUtils.d(TAG, "保活服务唤醒的连接正在进行...");
            ((VehicleConnector) BusinessRegistryE.getInstance().get(vin)).autoConnectVehicle(
                    quaririaVehicleProperty);
            return true;
        }
        return false;
    }

    /**
     * widget 尝试主动断开车辆
     */
    public static void tryToDisConnect(Context mContext, String vin) {
        LogUtils.d(TAG, "widget尝试主动断开车辆");

        // Every failed precondition returns silently after logging. The caller gets no result, and
        // the disconnect itself is delegated to the connector registered for this VIN.
        if (TextUtils.isEmpty(vin)) {
            LogUtils.d(TAG, "vin is null，widget尝试主动断开车辆失败");
            return;
        }

        if (!InitBusiness.isInitialized()) {
            LogUtils.d(TAG, "未安全初始化，widget尝试主动断开车辆失败");
            return;
        }

        ((VehicleConnector) BusinessRegistryE.getInstance().get(vin)).disconnectVehicle(vin);

    }

}
