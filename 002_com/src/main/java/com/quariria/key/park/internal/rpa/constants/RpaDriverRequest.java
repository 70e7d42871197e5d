package com.quariria.key.park.internal.rpa.constants;

/**
 * Only 14 has a constant. TerminateInterrupt tests 11 as a bare literal.
 */
public class RpaDriverRequest {
    /**
     * 0 - Default Value
     * 9 - Request press parking switch
     * 11 - Permit Slow braking
     * 12 - Alert for any system related to key status and others
     * 13 - Brake present hold
     * 14-  POC direction select
     * Others - Reserved
     */

    /**
     * the POC direction select value is 14
     */
    public static int POC_DIRECTION_SELECT = 14;
}
