/*
 * Sends one vehicle-control command over BLE and turns the vehicle's reply, a write failure or a
 * timeout into calls on an SDKCompatVehicleCommandListener. A caller chains setCommand, optionally
 * setCommandListener and setPKI, then calls onStart. onStart picks the plain or PKI request, arms
 * a timeout on the main handler keyed by the command tag, and hands the request to the per-VIN
 * data sender. Replies reach handleCommandResult, which either forwards raw data or maps the
 * result byte to success, sent, executing or failure callbacks. The write, receive and timeout
 * paths share lastCommandResponse and the pending timeout.
 */
package com.quariria.key.compat.stone.business.blebusiness.command;

import android.os.SystemClock;

import com.quariria.key.ble.BleConnectManager;
import com.quariria.key.ble.bean.BleWholeProtocol;
import com.quariria.key.ble.bean.IBaseProtocol;
import com.quariria.key.ble.bean.ResultCode;
import com.quariria.key.ble.bean.recv.BleBaseResponse;
import com.quariria.key.ble.bean.recv.BlePKIVehicleControlResponse;
import com.quariria.key.ble.bean.recv.BleVehicleControlResponse;
import com.quariria.key.ble.bean.send.BlePKIVehicleControlRequest;
import com.quariria.key.ble.bean.send.BleVehicleControlRequest;
import com.quariria.key.ble.logic.BleOnReceiveCallback;
import com.quariria.key.business.bean.QuaririaVehicleCommand;
import com.quariria.key.business.bean.QuaririaVehicleCommandResponse;
import com.quariria.key.compat.stone.business.listener.SDKCompatVehicleCommandListener;
import com.quariria.key.components.dependence.dkble.fastble.callback.BleWriteCallback;
import com.quariria.key.components.dependence.dkble.fastble.exception.BleException;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.config.constants.QuaririaErrorCode;
import com.quariria.key.exception.QuaririaException;
import com.quariria.key.protocol.BleDataSenderManager;
import com.quariria.key.tools.ByteTools;
import com.quariria.key.tools.DKDate;
import com.quariria.key.tools.MainHandler;

/**
 * BLE 车控指令
 */
public class CommandSender {
    private static final String TAG = "CommandSender";
    /**
     * Required before onStart; its VIN, value, tag and timeout drive the whole send.
     */
    private QuaririaVehicleCommand command;
    private SDKCompatVehicleCommandListener commandListener;
    /**
     * Selects both the PKI request type and the PKI receive listener; it is false unless set,
     * which gives the plain request.
     */
    private boolean isPKI;
    /**
     * Last parsed reply, cleared on each onStart; the timeout reads it to tell a command that was
     * sent but never finished (result 4) from one with no useful reply.
     */
    private QuaririaVehicleCommandResponse lastCommandResponse;


    /**
     * Setters return this so calls can be chained before onStart.
     */
    public CommandSender setCommand(QuaririaVehicleCommand command) {
        this.command = command;
        return this;
    }

    public CommandSender setCommandListener(SDKCompatVehicleCommandListener commandListener) {
        this.commandListener = commandListener;
        return this;
    }

    public CommandSender setPKI(boolean PKI) {
        isPKI = PKI;
        return this;
    }

    private QuaririaVehicleCommand getCommand() {
        return command;
    }

    /**
     * Builds a fresh response seeded from the current command on every call, so failure paths that
     * have no reply still report which command failed.
     */
    private QuaririaVehicleCommandResponse getCommandResponse() {
        return new QuaririaVehicleCommandResponse().init(getCommand());
    }

    /**
     * With no listener set, a new default listener is returned on each call, so callbacks never
     * hit null but go to an instance no caller holds.
     */
    private SDKCompatVehicleCommandListener getCommandListener() {
        if (null == commandListener) {
            return new SDKCompatVehicleCommandListener();
        }

        return commandListener;
    }

    public void onStart() {
        // The command must be set before starting, because removeTimeoutRunnable and the send both
        // read it.
        if (null == getCommand()) {
            throw new IllegalArgumentException("You must set one command");
        }

        // The plain request is built first and replaced by the PKI request when isPKI is set; both
        // take the VIN and the command value.
        IBaseProtocol ctrlVehicleProto = new BleVehicleControlRequest(getCommand().getVin(), getCommand().getValue());
        if (isPKI) {
            ctrlVehicleProto = new BlePKIVehicleControlRequest(getCommand().getVin(), getCommand().getValue());
        }

        // Cancels any timeout still pending for this tag from an earlier start and forgets the
        // previous reply, so a restart begins from a clean state.
        removeTimeoutRunnable();
        lastCommandResponse = null;
        byte tag = getCommand().getCommandTag();

        int timeOut = getCommand().getTimeout();
        // The timeout is in seconds, and a value of 0 or less arms no timer. For a timeout of 10,
        // the callback is posted 10000 ms after the current uptime, with the tag as its token so
        // removeTimeoutRunnable can cancel it.
        if (timeOut > 0) {
            //启动车控超时监听
            long callbackTime = SystemClock.uptimeMillis() + timeOut * 1000;
            MainHandler.getInstance().postAtTime(timeOutCallback, tag, callbackTime);
            LogUtils.i(CommandSender.class, "启动超时监听:",
                    "命令tag:" + tag,
                    "当前时间:" + DKDate.formatTime("yyyy-MM-dd HH:mm:ss", callbackTime - timeOut * 1000),
                    "回调时间:" + DKDate.formatTime("yyyy-MM-dd HH:mm:ss", callbackTime));
        }

        String vin = getCommand().getVin();
        // Only the receive listener differs: PKI replies are parsed as
        // BlePKIVehicleControlResponse and plain ones as BleVehicleControlResponse, and both feed
        // handleCommandResult.
        if (isPKI) {
            BleDataSenderManager.getInstance().get(vin).send(BleConnectManager.getInstance().getBleDevice(vin), ctrlVehicleProto, commandWriteCallback, pkiCommandReceiveListener);
        } else {
            BleDataSenderManager.getInstance().get(vin).send(BleConnectManager.getInstance().getBleDevice(vin), ctrlVehicleProto, commandWriteCallback, onReceiveListener);
        }
    }

    /**
     * Write success only logs, since the outcome comes from the reply. A write failure cancels the
     * timer and ends the command with error 4006, either as raw data or through onSendFail.
     */
    private BleWriteCallback commandWriteCallback = new BleWriteCallback() {
        @Override
        public void onWriteSuccess(int current, int total, byte[] justWrite) {
            LogUtils.i(CommandSender.class, "writeCmd onWriteSuccess");
        }

        @Override
        public void onWriteFailure(BleException exception) {
            LogUtils.i(CommandSender.class, "writeCmd onWriteFailure " + exception.toString());

            removeTimeoutRunnable();

            if (isNeedRawDataReturn()) {
                returnRawDataToApp(null, new QuaririaException(4006));
            } else {
                getCommandListener().onSendFail(getCommandResponse(), new QuaririaException(4006));
            }
        }
    };

    /**
     * Reply listener for the plain request: a parsed reply goes to handleCommandResult, and a
     * failure cancels the timeout and reports the error.
     */
    private BleOnReceiveCallback<BleVehicleControlResponse> onReceiveListener = new BleOnReceiveCallback<BleVehicleControlResponse>() {

        @Override
        public void onReceive(BleVehicleControlResponse response, BleWholeProtocol wholeProto) {
            LogUtils.i(CommandSender.class, "writeCmd onReceive " + response.toString() + " , bean: " + getCommand());

            handleCommandResult(response, wholeProto);
        }

        @Override
        public void onFail(com.quariria.key.components.dependence.error.BleException e) {
            LogUtils.i(CommandSender.class, "writeCmd onFail " + e.toString());

            removeTimeoutRunnable();

            if (isNeedRawDataReturn()) {
                returnRawDataToApp(null, new QuaririaException(e));
            } else {
                // The failure detail is read as a Byte. A detail of 3 or 6 is reported as error
                // 5008; any other detail, or none, wraps the BLE exception itself.
                if (e.getDetail() != null && (((Byte) e.getDetail()).byteValue() == 6 || ((Byte) e.getDetail()).byteValue() == 3)) {
                    getCommandListener().onSendFail(getCommandResponse(), new QuaririaException(5008));
                } else {
                    getCommandListener().onSendFail(getCommandResponse(), new QuaririaException(e));
                }
            }
        }
    };

    /**
     * Behaves the same as onReceiveListener, but for replies to the PKI request.
     */
    private final BleOnReceiveCallback<BlePKIVehicleControlResponse> pkiCommandReceiveListener = new BleOnReceiveCallback<BlePKIVehicleControlResponse>() {
        @Override
        public void onReceive(BlePKIVehicleControlResponse response, BleWholeProtocol wholeProto) {
            LogUtils.i(CommandSender.class, "writeCmd onReceive " + response.toString() + " , bean: " + getCommand());

            handleCommandResult(response, wholeProto);
        }

        @Override
        public void onFail(com.quariria.key.components.dependence.error.BleException e) {
            LogUtils.i(CommandSender.class, "writeCmd onFail " + e.toString());

            removeTimeoutRunnable();

            if (isNeedRawDataReturn()) {
                returnRawDataToApp(null, new QuaririaException(e));
            } else {
                if (e.getDetail() != null && (((Byte) e.getDetail()).byteValue() == 6 || ((Byte) e.getDetail()).byteValue() == 3)) {
                    getCommandListener().onSendFail(getCommandResponse(), new QuaririaException(5008));
                } else {
                    getCommandListener().onSendFail(getCommandResponse(), new QuaririaException(e));
                }
            }
        }
    };

    /**
     * Runs only if the timeout elapses without being cancelled, all with error 3002. In raw mode
     * it returns null data. If the last result was 4, it calls onExecuteFail with that reply;
     * otherwise it calls onSendFail with a fresh response.
     */
    private Runnable timeOutCallback = new Runnable() {
        @Override
        public void run() {
            LogUtils.i(CommandSender.class, "车控超时 ： " + getCommand());

            if (isNeedRawDataReturn()) {
                returnRawDataToApp(null, new QuaririaException(3002));
            } else {
                if (lastCommandResponse != null && lastCommandResponse.getResult() == 4) {
                    getCommandListener().onExecuteFail(lastCommandResponse, new QuaririaException(3002));
                } else {
                    getCommandListener().onSendFail(getCommandResponse(), new QuaririaException(3002));
                }
            }
        }
    };

    /**
     * 移除车控指令超时任务
     */
    private void removeTimeoutRunnable() {
        // Needs the command to be set. It removes every callback and message posted on the main
        // handler with this tag as token, which includes the pending timeout.
        byte tag = getCommand().getCommandTag();
        LogUtils.d(CommandSender.class, "尝试移除车控指令的超时回调", Byte.toString(tag));
        MainHandler.getInstance().removeCallbacksAndMessages(tag);
    }

    /**
     * 车控指令数据处理
     *
     * @param response 车控返回对象结构
     */
    private void handleCommandResult(BleBaseResponse response, BleWholeProtocol wholeProto) {
        // These defaults (zero result, zero reason, empty data) remain if the response is neither
        // known type.
        byte resResult = 0;
        byte resReason = 0;
        byte[] resData = new byte[0];
        if (response instanceof BlePKIVehicleControlResponse) {
            resResult = response.getResult();
            resReason = ((BlePKIVehicleControlResponse) response).getReason();
            resData = ((BlePKIVehicleControlResponse) response).getData();
        } else if (response instanceof BleVehicleControlResponse) {
            resResult = response.getResult();
            resReason = ((BleVehicleControlResponse) response).getReason();
            resData = ((BleVehicleControlResponse) response).getData();
        }

        // A reply arriving outside the 90 message-ID channel, or any reply when the app asked for
        // raw data, skips result mapping: the timer is cancelled and only the data bytes are
        // returned.
        if (isRawChannel(wholeProto) || isNeedRawDataReturn()) {
            removeTimeoutRunnable();
            returnRawDataToApp(resData, null);

            return;
        }

        LogUtils.i(CommandSender.class, "返回状态:" + ResultCode.VehicleCommandResult.getStatusStr(response.getResult()),
                "对应车控指令:" + getCommand());

        String logData = "result: " + ByteTools.hexBytes2String(new byte[]{resResult}) + ","
                + "reason:" + ByteTools.hexBytes2String(new byte[]{resReason}) + ",";

        logData += " 完整数据： " + ByteTools.hexBytes2String(resData);

        LogUtils.i(CommandSender.class, "车控指令返回结果" + logData);

        // Stays 0 unless the default branch sets it to 5007; it is used only in the final log.
        int errCode = 0;

        // Results 0, 1, 2, 3 and 5 end the command, so the timer is cancelled. Results such as 4
        // and 6 leave it running, so a later reply or the timeout finishes the command.
        if (0 == response.getResult() ||
                1 == response.getResult() || 2 == response.getResult() ||
                3 == response.getResult() || 5 == response.getResult()) {
            removeTimeoutRunnable();
        }

        QuaririaVehicleCommandResponse commandResponse = getCommandResponse();
        //返回结果
        commandResponse.setResult(resResult);
        //返回原因
        commandResponse.setReason(resReason);
        // Stored before the listener is called, so the timeout path can still see a result of 4 if
        // no further reply comes.
        lastCommandResponse = commandResponse;

        // Result 0, 1 or 5 means executed, 4 means sent and 6 means executing. Every other value,
        // including 2 and 3, is a failure with error 5007; for example, result 2 cancels the timer
        // above and then falls into the default branch.
        switch (resResult) {

            case 0:
            case 1:
            case 5:
                getCommandListener().onExecuteSuccess(commandResponse);
                LogUtils.i(CommandSender.class, "车控成功 ：" + getCommand());
                break;
            case 4: {
                getCommandListener().onSendSuccess(commandResponse);
                break;
            }

            case 6: {
                getCommandListener().onExecuting(commandResponse);
                break;
            }
            default: {
                errCode = 5007;
                QuaririaException exception = new QuaririaException(errCode);
                exception.setErrorMsg("车控指令执行失败");
                getCommandListener().onExecuteFail(commandResponse, exception);
                break;
            }
        }

        LogUtils.i(CommandSender.class, "车控结果: "
                + resResult
                + ", errCode : " + errCode
                + ", reason : " + resReason + ", description : "
                + QuaririaErrorCode.getErrorCodeDes(errCode)
        );
    }

    /**
     * 是否是裸数据通道
     *
     * @param wholeProto
     */
    private boolean isRawChannel(BleWholeProtocol wholeProto) {
        // A null protocol counts as the normal channel, so its data goes through result mapping.
        if (null != wholeProto && !wholeProto.is90MsgId()) {
            LogUtils.v(TAG, "非90通道返回车控结果数据");
            return true;
        }

        return false;
    }

    /**
     * 是否需要裸数据通道返回（App传入标志）
     */
    private boolean isNeedRawDataReturn() {
        // The per-VIN flag is checked first, then the global one; if either is true, the raw path
        // is used.
        if (getCommandListener().isEnableCommandRawDataReturn(getCommand().getVin())) {
            LogUtils.v(TAG, "App要求走裸数据通道");
            return true;
        }

        if (getCommandListener().isEnableCommandRawDataReturn()) {
            LogUtils.v(TAG, "App要求走裸数据通道");
            return true;
        }

        return false;
    }

    /**
     * 返回裸数据给App
     *
     * @param data
     * @param exception
     */
    private void returnRawDataToApp(byte[] data, QuaririaException exception) {
        // Both overloads are called, so a listener receives the raw data (null on failure paths)
        // both with and without the VIN.
        getCommandListener().onReceiveCommandRawData(data, exception);
        getCommandListener().onReceiveCommandRawData(getCommand().getVin(), data, exception);
    }
}
