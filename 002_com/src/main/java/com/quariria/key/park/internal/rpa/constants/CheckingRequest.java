/*
 * Check request codes: 0 when no check is active, 1 requests one.
 */
package com.quariria.key.park.internal.rpa.constants;

public class CheckingRequest {
    /**
     * no_active_mode
     */
    public static final int NOT_ACTIVE  = 0;
    /**
     * check request
     */
    public static final int REQUEST = 1;
}
