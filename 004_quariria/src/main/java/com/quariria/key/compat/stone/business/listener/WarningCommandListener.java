package com.quariria.key.compat.stone.business.listener;

import com.quariria.key.business.bean.QuaririaVehicleCommandResponse;
import com.quariria.key.listener.VehicleCommandListener;

import java.util.ArrayList;

/**
 * 扩展响应监听
 */
public class WarningCommandListener extends VehicleCommandListener {

    /**
     * @param warnings 报警信息
     */

    public void onExecuteSuccessWithWarnings(QuaririaVehicleCommandResponse response, ArrayList<Integer> warnings) {
    }
}
