package com.quariria.key.park.internal.rpa.constants;

/**
 * These fields are not final. PASS (2) must stay equal to RpaConstants.APA_AUTH_PASSED.
 */
public class ApaAuthStatus {
    /**
     * APA Authentication result
     */

    /**
     * the Default value is 0
     */
    public static int DEFAULT = 0;

    /**
     * the Failure value is 1
     */
    public static int FAIL = 1;

    /**
     * the Success  value is 2
     */
    public static int PASS = 2;
}
