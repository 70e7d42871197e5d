/*
 * Key position codes, with 2 for ON and 0 for OFF.
 */
package com.quariria.key.park.internal.rpa.constants;

public class BcmKeyStatus {
    /**
     * ON position
     */
    public static final int BCM_KEY_STATUS_ON = 2;
    /**
     * OFF position 00
     */
    public static final int BCM_KEY_STATUS_OFF = 0;
}
