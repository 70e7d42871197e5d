/*
 * Turns the recovery indicator of a parsed vehicle status into an interrupt code and reports it
 * only when it changes.
 */
package com.quariria.key.park.internal.rpa.interrupt;

import com.quariria.key.park.internal.rpa.interrupt.callback.InterruptCallback;
import com.quariria.key.park.internal.rpa.status.RpaVehicleStatus;

public class RecoveryInterrupt {

    private int lastCode = -1;

    /**
     * apaRecoverInd 1 gives 10034, 4 gives 10035 and 5 gives 10036; 2 or 3 give 10037 only when
     * powerType is 1; anything else gives -1.
     */
    public void check(RpaVehicleStatus status , InterruptCallback callback){
        int code = -1 ;
        if(status.apaRecoverInd == 1 ){
            code = 10034 ;
        }
        if(status.powerType == 1 && (status.apaRecoverInd == 2 || status.apaRecoverInd == 3)){
            code = 10037;
        }
        if( status.apaRecoverInd == 4 ){
            code = 10035;
        }
        if(status.apaRecoverInd == 5 ){
            code = 10036;
        }
        // Repeats are swallowed, and clearing after a code sends onResult(0) once; e.g. indicators
        // 4, 4, 0, 0 yield 10035, then 0.
        if(code != -1  && code != lastCode){
            lastCode = code;
            callback.onResult(lastCode);
            return ;
        }
        if(code == -1 && lastCode != -1 ){
            lastCode = -1;
            callback.onResult(0);
        }
    }
}
