package com.quariria.key.park.internal.avp.subbusiness.bean;

import androidx.annotation.Keep;

/**
 * Progress of a running parking as the vehicle reports it: speed, remaining route length and gear.
 */
@Keep
public class AvpParkingInfo {
    /**
     * Public final fields, so each instance is a fixed snapshot of one report.
     */
    public final float vehicleSpeed;
    public final int remainingRouteLength;
    public final int gearInfo;

    public AvpParkingInfo(float vehicleSpeed, int remainingRouteLength, int gearInfo) {
        this.vehicleSpeed = vehicleSpeed;
        this.remainingRouteLength = remainingRouteLength;
        this.gearInfo = gearInfo;
    }
}
