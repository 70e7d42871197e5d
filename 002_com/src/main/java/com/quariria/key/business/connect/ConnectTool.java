/*
 * Tells whether a vehicle property's secure key policy equals 2; a null property gives false.
 */
package com.quariria.key.business.connect;

import com.quariria.key.business.bean.QuaririaVehicleProperty;

/**
 * connect通用门面类
 */
public class ConnectTool {

    public static boolean isPKI(QuaririaVehicleProperty vehicleProperty) {
        return null != vehicleProperty && (vehicleProperty.getVehicleSecureKeyPolicy() == 2);
    }
}
