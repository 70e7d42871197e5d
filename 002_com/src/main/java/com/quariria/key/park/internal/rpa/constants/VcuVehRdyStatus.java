/*
 * Vehicle ready codes: -1 by default, 0 for not ready, 1 for ready; these fields are non-final
 * statics.
 */
package com.quariria.key.park.internal.rpa.constants;

public class VcuVehRdyStatus {

    /**
     * NO_DEFAULT_READY
     */
    public static int DEFAULT = -1;


    public static int NO_READY = 0;
    /**
     * the Ready value is 1
     */
    public static int READY = 1;
}
