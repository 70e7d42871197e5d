/*
 * Static entry points that wrap a vin, a bleId and vin, or a full property into a
 * QuaririaVehicleProperty. Each passes that property to the per-vin VehicleConnector obtained from
 * VehicleConnectManager and returns its int result.
 */
package com.quariria.key.business.connect;

import android.text.TextUtils;

import com.quariria.key.business.bean.QuaririaVehicleProperty;
import com.quariria.key.components.implementation.log.LogUtils;

/**
 * 门面类
 */

public class VehicleConnectBusiness {
    private static final String TAG = "VehicleConnectBusiness";

    /**
     * 连接车辆
     *
     * @param vin 必填
     */
    public static int connectVehicle(final String vin) {
        // The connector is looked up, or created, by the same vin that is set on the new property.
        return VehicleConnectManager.getInstance().get(vin).connectVehicle(
                new QuaririaVehicleProperty().setVin(vin));
    }

    /**
     * 连接车辆
     *
     * @param bleId 非必填
     * @param vin   必填
     */
    public static int connectVehicle(String bleId, final String vin) {
        return VehicleConnectManager.getInstance().get(vin).connectVehicle(
                new QuaririaVehicleProperty()
                        .setBleId(bleId)
                        .setVin(vin));
    }

    /**
     * 连接车辆
     */
    public static int connectVehicle(QuaririaVehicleProperty vehicleProperty) {
        // Expects a non-null property; connectVehicleAutomatic performs the null and empty-vin
        // checks before delegating here.
        return VehicleConnectManager.getInstance().get(vehicleProperty.getVin()).connectVehicle(vehicleProperty);
    }

    /**
     * 自动连接车辆
     */
    public static int connectVehicleAutomatic(QuaririaVehicleProperty vehicleProperty) {
        // Returns 1 without connecting when the property is null or its vin is empty; otherwise it
        // returns the connector's result.
        if (null == vehicleProperty || TextUtils.isEmpty(vehicleProperty.getVin())) {
            LogUtils.e(TAG, "vehicleProperty is invalid");
            return 1;
        }

        return connectVehicle(vehicleProperty);
    }
}
