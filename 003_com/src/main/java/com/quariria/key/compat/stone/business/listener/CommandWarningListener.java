/*
 * Extends VehicleCommandListener with a no-op hook for commands that succeed but return warning
 * codes. Subclasses override it when they need the warning list.
 */
package com.quariria.key.compat.stone.business.listener;

import com.quariria.key.business.bean.QuaririaVehicleCommandResponse;
import com.quariria.key.listener.VehicleCommandListener;

import java.util.ArrayList;

public class CommandWarningListener extends VehicleCommandListener {

    /**
     * 指令执行成功(有附带信息)
     *
     * @param response 指令响应
     * @param warnings 报错信息
     */
    public void onExecuteSuccessWithWarnings(QuaririaVehicleCommandResponse response, ArrayList<Integer> warnings) {

    }
}
