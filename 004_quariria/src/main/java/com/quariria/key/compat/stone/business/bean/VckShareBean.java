/*
 * The bean keeps no state of its own. A value set through an old name, such as setStartDate, is
 * the same value the parent's own accessor returns, and the reverse also holds.
 */
package com.quariria.key.compat.stone.business.bean;

import com.quariria.key.business.bean.QuaririaSharedSecureKey;

/**
 * Exposes the parent's receiver, time and location fields under older names; every accessor passes
 * straight through to QuaririaSharedSecureKey.
 */
public class VckShareBean extends QuaririaSharedSecureKey {

    public String getRecMobileNo() {
        return getReceiverMobile();
    }

    public void setRecMobileNo(String recMobileNo) {
        setReceiverMobile(recMobileNo);
    }

    /**
     * Start and end are the parent's long timestamps, passed through unchanged with no unit
     * conversion.
     */
    public long getStartDate() {
        return getStartTimestamp();
    }

    public void setStartDate(long startDate) {
        setStartTimestamp(startDate);
    }

    public long getEndDate() {
        return getEndTimestamp();
    }

    public void setEndDate(long endDate) {
        setEndTimestamp(endDate);
    }

    public String getParkingLng() {
        return getLongitude();
    }

    public void setParkingLng(String parkingLng) {
        setLongitude(parkingLng);
    }

    public String getParkingLat() {
        return getLatitude();
    }

    public void setParkingLat(String parkingLat) {
        setLatitude(parkingLat);
    }

    /**
     * Only a setter is offered for the extension string here.
     */
    public void setExtStr(String extStr) {
        setExt(extStr);
    }

}
