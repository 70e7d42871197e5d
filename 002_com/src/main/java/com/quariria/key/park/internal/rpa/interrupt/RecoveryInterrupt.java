/*
 * Maps the vehicle's recovery indicator to at most one interrupt code per call, reports it only
 * when it changes, and sends 0 once when the indicator clears.
 */
package com.quariria.key.park.internal.rpa.interrupt;

import com.quariria.key.park.internal.rpa.interrupt.callback.InterruptCallback;
import com.quariria.key.park.internal.rpa.status.RpaVehicleStatus;

public class RecoveryInterrupt {

    /**
     * Last code reported, where -1 means no recovery code is active.
     */
    private int lastCode = -1;

    public void check(RpaVehicleStatus vehicle, InterruptCallback callback) {
        int currentCode = -1;

        /**
         * No recovery
         */
        if (vehicle.apaRecoverInd == 1) {
            currentCode = 10034;
        }

        /**
         * the power type is elec and lead acid Recovery Request or Recovery Complete
         */
        if (vehicle.powerType == 1
                && (vehicle.apaRecoverInd == 2 || vehicle.apaRecoverInd == 3)) {
            // Indicator values 2 and 3 give a code only when powerType is 1; otherwise the code
            // stays -1.
            currentCode = 10037;
        }

        /**
         * heat sensor cause recovery
         */
        if (vehicle.apaRecoverInd == 4) {

            currentCode = 10035;

        } else if (vehicle.apaRecoverInd == 5) { //water sensor cause recovery

            currentCode = 10036;

        }

        // For example, indicators 1, 1, 4, 0 on successive calls report 10034, nothing, 10035,
        // then 0.
        if (currentCode != -1 && currentCode != lastCode) {
            lastCode = currentCode;
            callback.onResult(lastCode);
        } else if (currentCode == -1 && lastCode != -1) {
            lastCode = -1;
            callback.onResult(0);
        }
    }

}
