/*
 * Sends one vehicle command over BLE and turns what comes back into listener callbacks. A caller
 * chains setCommand (required), setCallback and setPkiEnabled, then calls send(). send() builds a
 * plain or PKI request, arms a timeout on the main handler keyed by the command tag, and hands the
 * request to the sender registered for the vin. The write-failure hook, the receive listeners and
 * the timeout task all share command, callback and lastResponse. Each of them either passes bytes
 * to the raw-data hooks or maps the result byte to send/execute callbacks, and cancels the tag's
 * timeout once the outcome is final.
 */
package com.quariria.key.compat.stone.business.command;

import android.os.SystemClock;
import android.text.TextUtils;

import com.quariria.key.ble.BleConnectManager;
import com.quariria.key.ble.bean.BleWholeProtocol;
import com.quariria.key.ble.bean.IBaseProtocol;
import com.quariria.key.ble.bean.ResultCode;
import com.quariria.key.ble.bean.recv.BleBaseResponse;
import com.quariria.key.ble.bean.recv.BlePKIVehicleControlResponse;
import com.quariria.key.ble.bean.recv.BleVehicleControlResponse;
import com.quariria.key.ble.bean.send.BlePKIVehicleControlRequest;
import com.quariria.key.ble.bean.send.BleVehicleControlRequest;
import com.quariria.key.ble.logic.BleDataSender;
import com.quariria.key.ble.logic.BleOnReceiveCallback;
import com.quariria.key.business.bean.QuaririaVehicleCommand;
import com.quariria.key.business.bean.QuaririaVehicleCommandResponse;
import com.quariria.key.components.dependence.dkble.fastble.callback.BleWriteCallback;
import com.quariria.key.components.dependence.error.BleException;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.compat.stone.business.listener.SDKCompatVehicleCommandListener;
import com.quariria.key.config.constants.QuaririaErrorCode;
import com.quariria.key.exception.QuaririaException;
import com.quariria.key.registry.BleSenderRegistry;
import com.quariria.key.tools.ByteTools;
import com.quariria.key.tools.DKDate;
import com.quariria.key.tools.MainHandler;

@SuppressWarnings("unchecked")
public class VehicleCommandSender {

    /**
     * Must be set before send() and stay non-null afterwards, because every listener,
     * cancelTimeout and isRawDataReturnEnabled dereference it.
     */
    QuaririaVehicleCommand command;
    /**
     * May stay null; getCallback then supplies a default listener, so callers never see a null
     * callback.
     */
    SDKCompatVehicleCommandListener callback;
    /**
     * Chooses both the request class and the receive listener in send(): true gives the PKI
     * request with pkiListener, false gives the plain request with normalListener.
     */
    private boolean pkiEnabled;
    /**
     * Written by the receive listeners and read by timeoutTask on the main handler, so volatile
     * makes the latest write visible across threads; send() resets it to null for each new
     * command.
     */
    private volatile QuaririaVehicleCommandResponse lastResponse;

    /**
     * Write-level hook: a successful write only logs, and the real outcome waits for a reply or
     * the timeout.
     */
    private BleWriteCallback commandListener = new BleWriteCallback() {
        @Override
        public void onWriteSuccess(int i, int i1, byte[] bytes) {
            LogUtils.i(VehicleCommandSender.class, "writeCmd onWriteSuccess");
        }

        @Override
        public void onWriteFailure(com.quariria.key.components.dependence.dkble.fastble.exception.BleException e) {
            LogUtils.i(VehicleCommandSender.class, "writeCmd onWriteFailure " + e.toString());
            // A failed write ends this attempt, so the pending timeout is removed; otherwise it
            // would later report a second failure for the same command.
            cancelTimeout();
            if (isRawDataReturnEnabled()) {
                // In raw mode the failure goes to the raw hooks with null data and code 4006, and
                // the normal response callbacks are skipped.
                notifyRawData(null, new QuaririaException(4006));
                return;
            }
            getCallback().onSendFail(new QuaririaVehicleCommandResponse().init(command), new QuaririaException(4006));
        }
    };

    private BleOnReceiveCallback<BleVehicleControlResponse> normalListener = new BleOnReceiveCallback<BleVehicleControlResponse>() {
        @Override
        public void onFail(BleException bleError) {
            LogUtils.i(VehicleCommandSender.class, "writeCmd onFail " + bleError.toString());
            cancelTimeout();
            if (isRawDataReturnEnabled()) {
                notifyRawData(null, new QuaririaException(bleError));
                return;
            }
            // A detail byte of 6 or 3 is reported as code 5008; any other error, including a null
            // detail, is wrapped as is. The timeout was already cancelled above in every case.
            if (bleError.getDetail() != null && (((byte) bleError.getDetail() == 6 || ((byte) bleError.getDetail() == 3)))) {
                getCallback().onSendFail(new QuaririaVehicleCommandResponse().init(command), new QuaririaException(5008));
                return;
            }
            getCallback().onSendFail(new QuaririaVehicleCommandResponse().init(command), new QuaririaException(bleError));
        }

        @Override
        public void onReceive(BleVehicleControlResponse response, BleWholeProtocol bleWholeProtocol) {
            LogUtils.i(VehicleCommandSender.class, "writeCmd onReceive " + response.toString() + " , bean: " + command);
            BleBaseResponse baseResponse = response;
            // True only when a frame was given and it is not on the 90 message id; for example, a
            // null bleWholeProtocol gives false.
            boolean needRawData = bleWholeProtocol != null && !bleWholeProtocol.is90MsgId();
            byte result = 0x00;
            byte reason = 0x00;
            byte[] data = new byte[0];
            // Reads result, reason and data from whichever response type matches, checking the PKI
            // type first; if neither matches, result and reason stay 0 and data stays empty.
            if (baseResponse instanceof BlePKIVehicleControlResponse) {
                result = baseResponse.getResult();
                reason = ((BlePKIVehicleControlResponse) baseResponse).getReason();
                data = ((BlePKIVehicleControlResponse) baseResponse).getData();
            } else if (baseResponse instanceof BleVehicleControlResponse) {
                result = baseResponse.getResult();
                reason = ((BleVehicleControlResponse) baseResponse).getReason();
                data = ((BleVehicleControlResponse) baseResponse).getData();
            }
            if (needRawData) {
                LogUtils.v("CommandSender", "非90通道返回车控结果数据");
            }
            // Raw delivery cancels the timeout whatever the result byte is, because the app
            // handles the bytes itself.
            if (needRawData || isRawDataReturnEnabled()) {
                cancelTimeout();
                notifyRawData(data, null);
            } else {
                LogUtils.i(VehicleCommandSender.class, "返回状态:" + ResultCode.VehicleCommandResult.getStatusStr(response.getResult()), "对应车控指令:" + command);
                String outStr = "result: " + ByteTools.hexBytes2String(new byte[]{result}) + "," + "reason:" + ByteTools.hexBytes2String(new byte[]{reason}) + "," + " 完整数据： " + ByteTools.hexBytes2String(data);
                LogUtils.i(VehicleCommandSender.class, "车控指令返回结果" + outStr);
                int errCode = 0;
                // Results 0, 1, 2, 3 and 5 are final, so the timer is stopped. Any other value,
                // such as 4 (sent) or 6 (executing), leaves it armed, so either a later reply or
                // the timeout settles the command.
                if (0 == response.getResult() || 1 == response.getResult() || 2 == response.getResult() || 3 == response.getResult() || 5 == response.getResult()) {
                    cancelTimeout();
                }
                QuaririaVehicleCommandResponse response1 = new QuaririaVehicleCommandResponse().init(command);
                response1.setResult(result);
                response1.setReason(reason);
                // Kept so that timeoutTask can tell whether a result 4 had already been reported.
                lastResponse = response1;
                // Worked cases: result 1 gives onExecuteSuccess; result 4 gives onSendSuccess with
                // the timer still running; result 2 cancels the timer and falls to default, giving
                // onExecuteFail with 5007.
                switch (result) {
                    case 0:
                    case 1:
                    case 5:
                        getCallback().onExecuteSuccess(response1);
                        LogUtils.i(VehicleCommandSender.class, "车控成功 ：" + command);
                        break;
                    case 6:
                        getCallback().onExecuting(response1);
                        break;
                    case 4:
                        getCallback().onSendSuccess(response1);
                        break;
                    default:
                        errCode = 5007;
                        QuaririaException exception = new QuaririaException(errCode);
                        exception.setErrorMsg("车控指令执行失败");
                        getCallback().onExecuteFail(response1, exception);
                }
                // errCode stays 0 unless the default branch ran, so the description logged here
                // matches that branch.
                LogUtils.i(VehicleCommandSender.class, "车控结果: " + result + ", errCode : " + errCode + ", reason : " + reason + ", description : " + QuaririaErrorCode.getErrorCodeDes(errCode));

            }
        }
    };

    /**
     * Same handling as normalListener but typed for PKI responses and used only when pkiEnabled is
     * true; a change to one listener's logic needs the same change in the other.
     */
    private final BleOnReceiveCallback<BlePKIVehicleControlResponse> pkiListener = new BleOnReceiveCallback<BlePKIVehicleControlResponse>() {

        @Override
        public void onFail(BleException bleError) {
            LogUtils.i(VehicleCommandSender.class, "writeCmd onFail " + bleError.toString());
            cancelTimeout();
            if (isRawDataReturnEnabled()) {
                notifyRawData(null, new QuaririaException(bleError));
                return;
            }
            // Same mapping as the plain listener: detail 6 or 3 becomes 5008, and anything else is
            // wrapped.
            if (bleError.getDetail() != null && (((byte) bleError.getDetail() == 6 || ((byte) bleError.getDetail() == 3)))) {
                getCallback().onSendFail(new QuaririaVehicleCommandResponse().init(command), new QuaririaException(5008));
                return;
            }
            getCallback().onSendFail(new QuaririaVehicleCommandResponse().init(command), new QuaririaException(bleError));
        }

        @Override
        public void onReceive(BlePKIVehicleControlResponse response, BleWholeProtocol bleWholeProtocol) {
            LogUtils.i(VehicleCommandSender.class, "writeCmd onReceive " + response.toString() + " , bean: " + command);
            BleBaseResponse baseResponse = response;
            boolean needRawData = bleWholeProtocol != null && !bleWholeProtocol.is90MsgId();
            byte result = 0x00;
            byte reason = 0x00;
            byte[] data = new byte[0];
            if (baseResponse instanceof BlePKIVehicleControlResponse) {
                result = baseResponse.getResult();
                reason = ((BlePKIVehicleControlResponse) baseResponse).getReason();
                data = ((BlePKIVehicleControlResponse) baseResponse).getData();
            } else if (baseResponse instanceof BleVehicleControlResponse) {
                result = baseResponse.getResult();
                reason = ((BleVehicleControlResponse) baseResponse).getReason();
                data = ((BleVehicleControlResponse) baseResponse).getData();
            }
            if (needRawData) {
                LogUtils.v("CommandSender", "非90通道返回车控结果数据");
            }
            if (needRawData || isRawDataReturnEnabled()) {
                cancelTimeout();
                notifyRawData(data, null);
            } else {
                LogUtils.i(VehicleCommandSender.class, "返回状态:" + ResultCode.VehicleCommandResult.getStatusStr(response.getResult()), "对应车控指令:" + command);
                String outStr = "result: " + ByteTools.hexBytes2String(new byte[]{result}) + "," + "reason:" + ByteTools.hexBytes2String(new byte[]{reason}) + "," + " 完整数据： " + ByteTools.hexBytes2String(data);
                LogUtils.i(VehicleCommandSender.class, "车控指令返回结果" + outStr);
                int errCode = 0;
                // Final results stop the timer; 4 and 6 keep it running for a later reply.
                if (0 == response.getResult() || 1 == response.getResult() || 2 == response.getResult() || 3 == response.getResult() || 5 == response.getResult()) {
                    cancelTimeout();
                }
                QuaririaVehicleCommandResponse response1 = new QuaririaVehicleCommandResponse().init(command);
                response1.setResult(result);
                response1.setReason(reason);
                lastResponse = response1;
                // Same result-to-callback mapping as normalListener, so both channels report
                // identically.
                switch (result) {
                    case 0:
                    case 1:
                    case 5:
                        getCallback().onExecuteSuccess(response1);
                        LogUtils.i(VehicleCommandSender.class, "车控成功 ：" + command);
                        break;
                    case 6:
                        getCallback().onExecuting(response1);
                        break;
                    case 4:
                        getCallback().onSendSuccess(response1);
                        break;
                    default:
                        errCode = 5007;
                        QuaririaException exception = new QuaririaException(errCode);
                        exception.setErrorMsg("车控指令执行失败");
                        getCallback().onExecuteFail(response1, exception);
                }
                LogUtils.i(VehicleCommandSender.class, "车控结果: " + result + ", errCode : " + errCode + ", reason : " + reason + ", description : " + QuaririaErrorCode.getErrorCodeDes(errCode));

            }
        }
    };

    /**
     * Posted by send() with the command tag as token; it fires only if no final outcome cancelled
     * it first.
     */
    private Runnable timeoutTask = new Runnable() {

        @Override
        public void run() {
            LogUtils.i(VehicleCommandSender.class, "车控超时 ： " + command);
            // In raw mode the timeout is reported as 3002 with null data through the raw hooks
            // only.
            if (isRawDataReturnEnabled()) {
                notifyRawData(null, new QuaririaException(3002));
                return;
            }
            // The branch depends on the last result received for this command, if any.
            QuaririaVehicleCommandResponse last = lastResponse;
            // If the last reply was 4, the command was sent but never finished, so the timeout
            // becomes an execute failure carrying that response. If there was no reply, or the
            // last one was 6, it becomes a send failure on a fresh response.
            if (last != null && last.getResult() == 4) {
                getCallback().onExecuteFail(last, new QuaririaException(3002));
            } else {
                getCallback().onSendFail(new QuaririaVehicleCommandResponse().init(command), new QuaririaException(3002));
            }
        }
    };

    public final VehicleCommandSender setCommand(QuaririaVehicleCommand command) {
        this.command = command;
        return this;
    }

    public final VehicleCommandSender setCallback(SDKCompatVehicleCommandListener callback) {
        this.callback = callback;
        return this;
    }

    public final VehicleCommandSender setPkiEnabled(boolean pkiEnabled) {
        this.pkiEnabled = pkiEnabled;
        return this;
    }

    public final void send() {
        if (command == null) {
            // Fails fast here, since the listeners and cancelTimeout would otherwise dereference a
            // null command.
            throw new IllegalArgumentException("You must set one command");
        }
        // The plain request is built first and replaced when pkiEnabled is set, so exactly one
        // request goes out.
        IBaseProtocol protocol = new BleVehicleControlRequest(command.getVin(), command.getValue());
        if (pkiEnabled) {
            protocol = new BlePKIVehicleControlRequest(command.getVin(), command.getValue());
        }
        // Clears any timer under this tag and the previous reply, so a reused sender cannot take a
        // stale 4 for this command.
        cancelTimeout();
        lastResponse = null;
        byte tag = command.getCommandTag();
        int timeout = command.getTimeout();
        // timeout is in seconds, and 0 or less arms no timer. For example, 10 schedules the task
        // at uptime + 10000 ms.
        if (timeout > 0) {
            long delay = SystemClock.uptimeMillis() + timeout * 1000;
            MainHandler.getInstance().postAtTime(timeoutTask, tag, delay);
            LogUtils.i(VehicleCommandSender.class, "启动超时监听:", "命令tag:" + tag,
                    "当前时间:" + DKDate.formatTime("yyyy-MM-dd HH:mm:ss", delay - timeout * 1000),
                    "回调时间:" + DKDate.formatTime("yyyy-MM-dd HH:mm:ss", delay));
        }
        String vin = command.getVin();
        if (pkiEnabled) {
            // The sender is looked up by vin; an empty vin passes a null device to it.
            BleDataSender sender = (BleDataSender) BleSenderRegistry.getInstance().get(vin);
            // commandListener receives the write result, and pkiListener receives the parsed
            // reply.
            sender.send(TextUtils.isEmpty(vin) ? null : BleConnectManager.getInstance().getBleDevice(vin), protocol, commandListener, pkiListener);
        } else {
            BleDataSender sender = (BleDataSender) BleSenderRegistry.getInstance().get(vin);
            sender.send(TextUtils.isEmpty(vin) ? null : BleConnectManager.getInstance().getBleDevice(vin), protocol, commandListener, normalListener);
        }
    }

    /**
     * 取消当前命令可能设置过的超时回调
     */
    final void cancelTimeout() {
        // Removes whatever was posted with this tag as token, so commands sharing a tag also clear
        // each other's pending timeouts.
        byte tag = command.getCommandTag();
        LogUtils.d(VehicleCommandSender.class, "尝试移除车控指令的超时回调", Byte.toString(tag));
        MainHandler.getInstance().removeCallbacksAndMessages(tag);
    }

    final boolean isRawDataReturnEnabled() {
        // The per-vin setting is checked first, then the global one; either being true switches to
        // raw delivery.
        if (getCallback().isEnableCommandRawDataReturn(command.getVin())) {
            LogUtils.v("CommandSender", "App要求走裸数据通道");
            return true;
        } else if (getCallback().isEnableCommandRawDataReturn()) {
            LogUtils.v("CommandSender", "App要求走裸数据通道");
            return true;
        }
        return false;
    }

    final void notifyRawData(byte[] raw, QuaririaException exception) {
        // Both overloads are called so that a listener overriding either form, with or without the
        // vin, receives the data.
        getCallback().onReceiveCommandRawData(raw, exception);
        getCallback().onReceiveCommandRawData(command.getVin(), raw, exception);
    }

    // Falls back to a default listener when none was set
    private SDKCompatVehicleCommandListener getCallback() {
        // A new default listener is created on each call, so it keeps no state between callbacks.
        return callback == null ? new SDKCompatVehicleCommandListener() : callback;
    }

}
