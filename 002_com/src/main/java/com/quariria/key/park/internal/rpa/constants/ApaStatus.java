package com.quariria.key.park.internal.rpa.constants;

/**
 * State codes 0 to 6. TerminateInterrupt treats FAILURE (5) as a fallback terminate condition that
 * reports 10006.
 */
public class ApaStatus {
    /**
     * the OFF value is 0
     */
    public static final int OFF = 0;

    /**
     * the Standby value is 1
     */
    public static final int STANDBY = 1;

    /**
     * the Searching value is 2
     */
    public static final int SEARCHING = 2;

    /**
     * the Guidance Active value is 3
     */
    public static final int GUIDANCE_ACTIVE = 3;

    /**
     * the Complete value is 4
     */
    public static final int COMPLETE = 4;

    /**
     * the Failure value is 5
     */
    public static final int FAILURE = 5;

    /**
     * the Terminated value is 6
     */
    public static final int TERMINATED = 6;

}
