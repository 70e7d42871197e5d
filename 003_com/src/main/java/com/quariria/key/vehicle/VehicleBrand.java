/*
 * Brands returned by CalibrateLogTask.getVehicleBrand, with GAC as its fallback.
 */
package com.quariria.key.vehicle;

public enum VehicleBrand {
    GAC,

    GAC_AFTER,

    FAW,

    CHERY,

    ZOTYE,
    ENOVATE;

    private VehicleBrand() {
    }
}
