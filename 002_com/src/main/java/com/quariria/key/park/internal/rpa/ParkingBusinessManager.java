/*
 * Keeps one RpaParkManager per VIN through BaseMultiton. getParkingBusiness stores the VIN in
 * nowVin before calling get, because generate takes no argument and reads nowVin to build a
 * manager for that VIN.
 */
package com.quariria.key.park.internal.rpa;

import com.quariria.key.framework.BaseMultiton;

/**
 * 对参与到rpa泊车中的所有车做统一处理
 */
public class ParkingBusinessManager extends BaseMultiton<RpaParkManager> {

    private static class Holder {
        private static final ParkingBusinessManager holder = new ParkingBusinessManager();
    }

    public static ParkingBusinessManager getInstance() {
        return Holder.holder;
    }

    private String nowVin = "";

    public RpaParkManager getParkingBusiness(final String vin) {
        nowVin = vin;
        return get(vin);
    }

    @Override
    protected RpaParkManager generate() {
        return new RpaParkManager(nowVin);
    }
}
