package com.quariria.key.park.internal.rpa.constants;

/**
 * Values 0, 3 and 4 have no constant here. RpaConstants repeats every value below under the same
 * names, so change both classes together or the two sets of codes will disagree.
 */
public class ApaActFuncInd {
    /**
     * 0x00 - initial
     * <p>
     * 0x01 - Automatic Cross parking slot parking in
     * <p>
     * 0x02 - Automatic Parallel parking slot parking in
     * <p>
     * 0x05 - remote cross parking slot parking in
     * <p>
     * 0x06 - remote parallel parking slot parking in
     * <p>
     * 0x07 - remote cross parking slot parking out
     * <p>
     * 0x08 - remote parallel parking slot parking out
     * <p>
     * 0x09 - remote parking front out
     * <p>
     * 0x0A - remote parking back out
     */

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
}
