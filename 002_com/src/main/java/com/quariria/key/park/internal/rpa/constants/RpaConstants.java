package com.quariria.key.park.internal.rpa.constants;

/**
 * Several names share a value: NO_PRESSED, INVALID and NO_DIRECTION are all 0, and PRESSED, VALID,
 * REMOTE_PARKING_MODE and VCU_VEH_RDY_STATUS_READY are all 1. Only the constant name tells which
 * signal is meant. The park-in and park-out codes repeat ApaActFuncInd, BCM_KEY_STATUS_ON repeats
 * BcmKeyStatus, and 9 matches the press-switch code listed in RpaDriverRequest.
 */
public class RpaConstants {
    /**
     * the NO Pressed value is 0
     */
    public static final int NO_PRESSED = 0;
    /**
     * the Pressed value is 1
     */
    public static final int PRESSED = 1;
    /**
     * the Invalid value is 0
     */
    public static final int INVALID = 0;
    /**
     * the Valid value is 1
     */
    public static final int VALID = 1;
    /**
     * the APA authentication passed value is 2
     */
    public static final int APA_AUTH_PASSED = 2;
    /**
     * NO Direction
     */
    public static final int NO_DIRECTION = 0;
    /**
     * REMOTE Parking Mode
     */
    public static final int REMOTE_PARKING_MODE = 1;
    /**
     * the Automatic Cross parking slot parking in value is 1
     */
    public static final int AUTOMATIC_CROSS_PARK_IN = 1;

    /**
     * the Automatic Parallel parking slot parking in value is 2
     */
    public static final int AUTOMATIC_PARALLEL_PARK_IN = 2;

    /**
     * the remote cross parking slot parking in value is 5
     */
    public static final int REMOTE_CROSS_PARK_IN = 5;

    /**
     * the remote parallel parking slot parking in value is 6
     */
    public static final int REMOTE_PARALLEL_PARK_IN = 6;

    /**
     * the remote cross parking slot parking out value is 7
     */
    public static final int REMOTE_CROSS_PARK_OUT = 7;

    /**
     * the remote parallel parking slot parking out value is 8
     */
    public static final int REMOTE_PARALLEL_PARK_OUT = 8;

    /**
     * the  remote parking front out value is 9
     */
    public static final int REMOTE_FRONT_OUT = 9;

    /**
     * the remote parking back out value is 10
     */
    public static final int REMOTE_BACK_OUT = 10;
    /**
     * gear in p
     */
    public static final int P_PARK_GEAR = 4;
    /**
     * the ACC on
     */
    public static final int BCM_KEY_STATUS_ON = 2;
    /**
     * the vcu_veh_rdy_status is Ready
     */
    public static final int VCU_VEH_RDY_STATUS_READY = 1;
    /**
     * Request Press Parking Switch
     */
    public static final int REQUEST_PRESS_PARKING_SWITCH = 9;
    /**
     * the Remote Park enable
     */
    public static final int REMOTE_PARK_ENABLE_STATUS = 1;
}
