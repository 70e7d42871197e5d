/*
 * Sends one fixed-payload command to a vehicle through CommandSender and reports the outcome as an
 * AvpResponse on the callback passed to start. The listener's success, execution-failure and
 * send-failure paths all lead to handleCommandResult. That method maps success to
 * QuaririaAvpErrorCode.OK and both kinds of failure to AVP_START_FAILED.
 */
package com.quariria.key.park.internal.avp.subbusiness;

import com.quariria.key.business.bean.QuaririaVehicleCommand;
import com.quariria.key.business.bean.QuaririaVehicleCommandResponse;
import com.quariria.key.compat.stone.business.blebusiness.command.CommandSender;
import com.quariria.key.compat.stone.business.listener.SDKCompatVehicleCommandListener;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.exception.QuaririaException;
import com.quariria.key.park.avp.callback.AvpResponse;
import com.quariria.key.park.avp.callback.QuaririaAvpApiCallback;
import com.quariria.key.park.internal.avp.exception.QuaririaAvpErrorCode;
import com.quariria.key.park.internal.rpa.business.exception.QuaririaParkException;

/**
 * 发送启动指令并返回结果
 */
public class AvpStarter {

    /**
     * Set by start before the command goes out, so it is in place when any listener outcome
     * arrives.
     */
    private QuaririaAvpApiCallback avpCallback;

    public void start(String vin, QuaririaAvpApiCallback avpCallback){
        this.avpCallback = avpCallback;
        CommandSender commandSender = new CommandSender();
        commandSender.setCommand(getParkingOutCommand(vin))
                .setCommandListener(commandListener)
                .onStart();
    }

    /**
     * Builds the command for the given VIN with a constant three-byte payload and passes a timeout
     * value of 30 to the builder.
     */
    private QuaririaVehicleCommand getParkingOutCommand(String vin) {
        byte[] data = new byte[] {
                (byte) 0x26, 0x01, 0x01
        };
        QuaririaVehicleCommand parkingOutCommand = new QuaririaVehicleCommand.Builder()
                .setVin(vin)
                .initWithData(data)
                .setTimeout(30)
                .create();
        return parkingOutCommand;
    }


    /**
     * Each override calls super first, then reduces the outcome to a success flag for
     * handleCommandResult.
     */
    private final SDKCompatVehicleCommandListener commandListener = new SDKCompatVehicleCommandListener(){
        @Override
        public void onExecuteSuccess(QuaririaVehicleCommandResponse commandResponse) {
            super.onExecuteSuccess(commandResponse);
            handleCommandResult(true,commandResponse,QuaririaParkException.toQuaririaException(0));
        }

        @Override
        public void onExecuteFail(QuaririaVehicleCommandResponse commandResponse, QuaririaException exception) {
            super.onExecuteFail(commandResponse, exception);
            handleCommandResult(false,commandResponse,exception);
        }

        @Override
        public void onSendFail(QuaririaVehicleCommandResponse commandResponse, QuaririaException exception) {
            super.onSendFail(commandResponse, exception);
            handleCommandResult(false,commandResponse,exception);
        }
    };

    /**
     * Only the flag picks the code, so a send failure and an execution failure both give
     * AVP_START_FAILED.
     */
    private void handleCommandResult(boolean result,QuaririaVehicleCommandResponse commandResponse,QuaririaException exception) {
        LogUtils.i(this,"\u542f\u52a8\u6307\u4ee4\u6267\u884c\u7ed3\u679c\uff1a"+result);
        if (result){
            avpCallback.onResult(new AvpResponse(QuaririaAvpErrorCode.OK));
        }else {
            avpCallback.onResult(new AvpResponse(QuaririaAvpErrorCode.AVP_START_FAILED));
        }
    }
}
