/*
 * Defines a single connection warning code, the expiry reminder, with the value 1.
 */
package com.quariria.key.compat.stone.constants;

public class VckConnectWarnEvent {
    /**
     * 即将过期提醒
     */
    public static final int WILL_OVERDUE_REMIND = 1;
}
