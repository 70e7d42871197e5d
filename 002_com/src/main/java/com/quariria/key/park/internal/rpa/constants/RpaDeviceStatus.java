package com.quariria.key.park.internal.rpa.constants;

/**
 * These fields are not final. The table gives 1 as parking in and 2 as parking out, whatever
 * RD_READY and RD_ACTIVE suggest.
 */
public class RpaDeviceStatus {
    /**
     * Description                          value
     * RD Inactive                          0
     * Parking in progress                  1
     * Parked out in progress               2
     */

    /**
     * the RD Inactive value is 0
     */
    public static int RD_INACTIVE = 0;

    /**
     * the Parking in progress value is 1
     */
    public static int RD_READY = 1;

    /**
     * the Remote Parked out in progress value is 2
     */
    public static int RD_ACTIVE = 2;
}
