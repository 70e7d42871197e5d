/*
 * Sends one fixed three-byte vehicle command for a VIN through VehicleCommandSender and reports
 * the outcome to a QuaririaAvpApiCallback. start stores the callback in a field and sends the
 * command. commandListener routes success, execution failure and send failure to
 * handleCommandResult, which maps them to OK or AVP_START_FAILED. Because the callback is a field,
 * a second start before the first result arrives replaces the callback that the first result
 * reaches.
 */
package com.quariria.key.park.internal.avp.subbusiness;

import com.quariria.key.business.bean.QuaririaVehicleCommand;
import com.quariria.key.business.bean.QuaririaVehicleCommandResponse;
import com.quariria.key.compat.stone.business.listener.CommandWarningListener;
import com.quariria.key.compat.stone.business.vehiclecontrol.VehicleCommandSender;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.exception.QuaririaException;
import com.quariria.key.park.avp.callback.AvpResponse;
import com.quariria.key.park.avp.callback.QuaririaAvpApiCallback;
import com.quariria.key.park.internal.avp.exception.QuaririaAvpErrorCode;
import com.quariria.key.park.internal.rpa.business.exception.QuaririaParkException;

public class AvpStarter {
    /**
     * Set by start and read when an outcome arrives, so start must run before any listener
     * callback.
     */
    private QuaririaAvpApiCallback apCallback;

    public void start(String vin, QuaririaAvpApiCallback callback) {
        this.apCallback = callback;
        VehicleCommandSender sender = new VehicleCommandSender();
        sender.setCommand(getParkingOutCommand(vin)).setCallback(commandListener).send();
    }

    /**
     * The payload bytes are fixed constants and are the same for every VIN. The builder gets a
     * timeout value of 30.
     */
    private QuaririaVehicleCommand getParkingOutCommand(String vin) {
        byte[] sendDatas = new byte[3];
        sendDatas[0] = 0x26;
        sendDatas[1] = 0x01;
        sendDatas[2] = 0x01;

        return new QuaririaVehicleCommand.Builder()
            .setVin(vin)
            .initWithData(sendDatas)
            .setTimeout(30)
            .create();
    }

    /**
     * Each override calls its super method first and then reports.
     */
    private final CommandWarningListener commandListener = new CommandWarningListener() {
        @Override public void onExecuteSuccess(QuaririaVehicleCommandResponse response) {
            super.onExecuteSuccess(response);
            handleCommandResult(true, response,
                QuaririaParkException.toQuaririaException(0));
        }

        @Override
        public void onExecuteFail(QuaririaVehicleCommandResponse response, QuaririaException reason) {
            super.onExecuteFail(response, reason);
            handleCommandResult(false, response, reason);
        }

        @Override
        public void onSendFail(QuaririaVehicleCommandResponse response, QuaririaException reason) {
            super.onSendFail(response, reason);
            handleCommandResult(false, response, reason);
        }
    };

    /**
     * Only isSuccess decides the result; response and reason are not read. A rejected command and
     * a command that was never sent both produce AVP_START_FAILED.
     */
    private void handleCommandResult(boolean isSuccess, QuaririaVehicleCommandResponse response,
        QuaririaException reason) {
        LogUtils.i(this, "启动指令执行结果：" + isSuccess);

        if (isSuccess) {
            apCallback.onResult(new AvpResponse(QuaririaAvpErrorCode.OK));
        } else {
            apCallback.onResult(new AvpResponse(QuaririaAvpErrorCode.AVP_START_FAILED));
        }
    }
}
