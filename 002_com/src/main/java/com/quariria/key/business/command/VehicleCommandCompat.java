/*
 * Converts a VckCommandBean into a QuaririaVehicleCommand by VIN and command code and sends it
 * without a send listener, which clears any listener left by an earlier send.
 */
package com.quariria.key.business.command;

import com.quariria.key.business.bean.QuaririaVehicleCommand;
import com.quariria.key.compat.stone.business.bean.VckCommandBean;

/**
 * 车控兼容接口
 */
public class VehicleCommandCompat {

    public static void sendCommand(VckCommandBean commandBean) {
        QuaririaVehicleCommand.Builder builder = new QuaririaVehicleCommand.Builder();
        builder.setVin(commandBean.getVin());
        builder.initWithCode(commandBean.getCommand());
        VehicleCommandBusiness.getInstance()
                .sendCommand(builder.create());
    }
}
