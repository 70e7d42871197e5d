/*
 * Process-wide holder of the current Regulation, created lazily by double-checked locking on a
 * volatile field. It starts with an empty Regulation whose isValid is false, so decoding yields
 * nothing until setRegulation supplies a filled one.
 */
package com.quariria.key.config.vehicleinfo;

import com.quariria.key.config.vehicleinfo.convert.Regulation;

public class VehicleInfoRegulation {
    private Regulation regulation = new Regulation();

    /**
     * There is no null check, so null is stored as given and getRegulation then returns null.
     */
    public void setRegulation(Regulation regulation) {
        this.regulation = regulation;
    }

    public Regulation getRegulation() {
        return regulation;
    }

    private VehicleInfoRegulation() {
    }

    private static volatile VehicleInfoRegulation singleton;

    public static VehicleInfoRegulation get() {
        if (singleton == null) {
            synchronized (VehicleInfoRegulation.class) {
                if (singleton == null) {
                    singleton = new VehicleInfoRegulation();
                }
            }
        }
        return singleton;
    }

}
