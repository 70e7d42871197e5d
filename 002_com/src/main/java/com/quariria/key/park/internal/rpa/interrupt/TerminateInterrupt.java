/*
 * Translates the vehicle's quit indicator into a termination code and reports it through the
 * callback whenever it differs from the last reported code. Indicator values 1 to 31 map to
 * consecutive codes 10039 to 10065, skipping 14, 15, 22 and 28, and any other value gives no code.
 * A driver request of 11 or a FAILURE status yields 10006, but only when no quit code applies.
 */
package com.quariria.key.park.internal.rpa.interrupt;

import com.quariria.key.park.internal.rpa.constants.ApaStatus;
import com.quariria.key.park.internal.rpa.interrupt.callback.InterruptCallback;
import com.quariria.key.park.internal.rpa.status.RpaVehicleStatus;

public class TerminateInterrupt {

    /**
     * Last reported code. It is never reset, so the same code is not reported twice in a row, even
     * if the indicator clears and later returns.
     */
    private int lastCode = -1;

    public void check(RpaVehicleStatus vehicle, InterruptCallback callback) {
        int currentCode = -1;

        // These checks are separate ifs, but the indicator holds one value, so at most one of them
        // assigns the code; for example, 9 gives 10047.
        if (vehicle.apaQuitInd == 1) {
            currentCode = 10039;
        }

        /**
         * state preempt
         */
        if (vehicle.apaQuitInd == 2) {
            currentCode = 10040;
        }

        if (vehicle.apaQuitInd == 3) {
            currentCode = 10041;
        }

        /**
         * Over Current
         */
        if (vehicle.apaQuitInd == 4) {
            currentCode = 10042;
        }

        if (vehicle.apaQuitInd == 5) {
            currentCode = 10043;
        }

        if (vehicle.apaQuitInd == 6) {
            currentCode = 10044;
        }

        if (vehicle.apaQuitInd == 7) {
            currentCode = 10045;
        }

        /**
         * Handfree phone cancel
         */
        if (vehicle.apaQuitInd == 8) {
            currentCode = 10046;
        }

        /**
         * Driver quit
         */
        if (vehicle.apaQuitInd == 9) {
            currentCode = 10047;
        }

        if (vehicle.apaQuitInd == 10) {
            currentCode = 10048;
        }

        if (vehicle.apaQuitInd == 11) {
            currentCode = 10049;
        }

        if (vehicle.apaQuitInd == 12) {
            currentCode = 10050;
        }

        if (vehicle.apaQuitInd == 13) {
            currentCode = 10051;
        }

        // After 13 the numbering skips 14 and 15, so 16 continues the codes at 10052.
        if (vehicle.apaQuitInd == 16) {
            currentCode = 10052;
        }

        if (vehicle.apaQuitInd == 17) {
            currentCode = 10053;
        }

        if (vehicle.apaQuitInd == 18) {
            currentCode = 10054;
        }

        if (vehicle.apaQuitInd == 19) {
            currentCode = 10055;
        }

        if (vehicle.apaQuitInd == 20) {
            currentCode = 10056;
        }

        if (vehicle.apaQuitInd == 21) {
            currentCode = 10057;
        }

        if (vehicle.apaQuitInd == 23) {
            currentCode = 10058;
        }

        if (vehicle.apaQuitInd == 24) {
            currentCode = 10059;
        }

        if (vehicle.apaQuitInd == 25) {
            currentCode = 10060;
        }

        if (vehicle.apaQuitInd == 26) {
            currentCode = 10061;
        }

        if (vehicle.apaQuitInd == 27) {
            currentCode = 10062;
        }

        if (vehicle.apaQuitInd == 29) {
            currentCode = 10063;
        }

        if (vehicle.apaQuitInd == 30) {
            currentCode = 10064;
        }

        if (vehicle.apaQuitInd == 31) {
            currentCode = 10065;
        }

        // The currentCode == -1 test makes any quit code take precedence over this fallback.
        if ((vehicle.PAS_APADrvReq == 11 || vehicle.apaStatus == ApaStatus.FAILURE)
                && currentCode == -1) {
            currentCode = 10006;
        }


        // Unlike the recovery check, a return to no code sends nothing.
        if (currentCode != -1 && currentCode != lastCode) {
            lastCode = currentCode;
            callback.onResult(lastCode);
        }
    }

}
