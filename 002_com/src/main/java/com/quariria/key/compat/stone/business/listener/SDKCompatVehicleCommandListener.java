/*
 * Extends VehicleCommandListener with an empty success-with-warnings callback carrying warning
 * codes, for subclasses to override.
 */
package com.quariria.key.compat.stone.business.listener;

import com.quariria.key.business.bean.QuaririaVehicleCommandResponse;
import com.quariria.key.listener.VehicleCommandListener;

import java.util.ArrayList;

public class SDKCompatVehicleCommandListener extends VehicleCommandListener {

    public void onExecuteSuccessWithWarnings(QuaririaVehicleCommandResponse response, ArrayList<Integer> list){

    }
}
