package com.quariria.key.park.internal.rpa;

import com.quariria.key.cache.BleConnectionMap;

/**
 * 1. Parking manager management class.
 */
public class ParkingBusinessManager extends BleConnectionMap<RpaParkManager> {

    /**
     * Inner holder.
     */
    private static class Holder {

        /**
         * Initialized lazily and thread-safely by the JVM the first time Holder is loaded, which
         * happens on the first getInstance call.
         */
        private final static ParkingBusinessManager holder = new ParkingBusinessManager();

    }

    /**
     * Get the instance.
     *
     * @return parking business manger instance
     */
    public static ParkingBusinessManager getInstance() {
        return ParkingBusinessManager.Holder.holder;
    }

    private String nowVin = "";

    /**
     * Get the VIN related parking management object
     *
     * @param vin the vehicle vin
     * @return parking business
     */
    public RpaParkManager getParkingBusiness(String vin) {
        // generate() reads nowVin, so it must be set before get(vin); this hand-off through a
        // field assumes get and generate run on the same thread without interleaving.
        this.nowVin = vin;
        return get(vin);
    }

    @Override
    protected RpaParkManager generate() {
        return new RpaParkManager(nowVin);
    }

}
