/*
 * Turns the reply to a PKI vehicle-control request, or a failure to get one, into notifications
 * for the owning VehicleCommandSender's listener. It reads the sender's command, callback and
 * raw-data setting, and calls back into the sender to cancel the pending timeout and to hand over
 * raw bytes. It also writes each decoded reply into the sender's lastResponse, so the timeout task
 * can tell an accepted command from one that got no useful answer. Replies either go out whole as
 * raw data or are decoded by result code into send, executing, success or failure events; with no
 * callback set, a new CommandWarningListener receives each event.
 */
package com.quariria.key.compat.stone.business.vehiclecontrol;

import com.quariria.key.ble.bean.BleWholeProtocol;
import com.quariria.key.ble.bean.ResultCode;
import com.quariria.key.ble.bean.recv.BleBaseResponse;
import com.quariria.key.ble.bean.recv.BlePKIVehicleControlResponse;
import com.quariria.key.ble.bean.recv.BleVehicleControlResponse;
import com.quariria.key.ble.resend.BleProtocolListener;
import com.quariria.key.business.bean.QuaririaVehicleCommandResponse;
import com.quariria.key.compat.stone.business.listener.CommandWarningListener;
import com.quariria.key.components.dependence.error.BleException;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.config.constants.QuaririaErrorCode;
import com.quariria.key.exception.QuaririaException;
import com.quariria.key.tools.ByteTools;

final class PkiVehicleControlCallback implements BleProtocolListener {
    private VehicleCommandSender sender;

    PkiVehicleControlCallback(VehicleCommandSender sender) {
        this.sender = sender;
    }

    @Override
    public void onFail(BleException exception) {
        LogUtils.i(VehicleCommandSender.class, "writeCmd onFail " + exception.toString());
        // The timeout is cancelled before any listener call so the pending timeout task does not
        // later report the same command a second time.
        sender.cancelTimeout();
        // In raw-data mode the BLE error is passed on wrapped, with no data, and no decoded event
        // follows.
        if (sender.isRawDataReturnEnabled()) {
            sender.deliverRawData(null, new QuaririaException(exception));
            return;
        }

        // Detail values 6 and 3, read as a Byte, are reported with the fixed code 5008; any other
        // detail, or none, sends the BLE exception itself wrapped in a QuaririaException.
        if (exception.getDetail() != null && (((Byte) exception.getDetail()) == 6 || ((Byte) exception.getDetail()) == 3)) {
            (sender.callback == null ? new CommandWarningListener() : sender.callback).onSendFail(new QuaririaVehicleCommandResponse().init(sender.command), new QuaririaException(5008));
        } else {
            (sender.callback == null ? new CommandWarningListener() : sender.callback).onSendFail(new QuaririaVehicleCommandResponse().init(sender.command), new QuaririaException(exception));
        }
    }

    @Override
    public void onReceive(Object o, BleWholeProtocol bleFrame) {
        BleBaseResponse bleVehicleControlResponse = (BlePKIVehicleControlResponse) o;
        LogUtils.i(VehicleCommandSender.class, "writeCmd onReceive " + bleVehicleControlResponse.toString() + " , bean: " + sender.command);

        // Result, reason and payload start as 0, 0 and an empty array and are filled from
        // whichever reply type matched below.
        byte result = 0;
        byte reason = 0;
        byte[] originalData = new byte[0];
        if (bleVehicleControlResponse instanceof BlePKIVehicleControlResponse) {
            result = bleVehicleControlResponse.getResult();
            reason = ((BlePKIVehicleControlResponse) bleVehicleControlResponse).getReason();
            originalData = ((BlePKIVehicleControlResponse) bleVehicleControlResponse).getData();
        } else if (bleVehicleControlResponse instanceof BleVehicleControlResponse) {
            result = bleVehicleControlResponse.getResult();
            reason = ((BleVehicleControlResponse) bleVehicleControlResponse).getReason();
            originalData = ((BleVehicleControlResponse) bleVehicleControlResponse).getData();
        }

        // 是否是非90通道
        final boolean isNot90MsgId = bleFrame != null && !bleFrame.is90MsgId();

        // A frame whose message id is not the 90 channel always goes out as raw data, whatever the
        // listener asks; a null frame counts as the 90 channel.
        boolean forceReturnRawData = true == isNot90MsgId;

        if (forceReturnRawData) {
            LogUtils.v("CommandSender", "非90通道返回车控结果数据");
        }

        // The decoded path runs only for a 90-channel frame when the listener has not asked for
        // raw data.
        if (!forceReturnRawData && !sender.isRawDataReturnEnabled()) {

            LogUtils.i(VehicleCommandSender.class, "返回状态:" + ResultCode.VehicleCommandResult.getStatusStr(bleVehicleControlResponse.getResult()), "对应车控指令:" + sender.command);
            String resultStr = "result: " + ByteTools.hexBytes2String(new byte[]{result}) + ",reason:" + ByteTools.hexBytes2String(new byte[]{reason}) + ",";
            String resultOriginalStr = resultStr + " 完整数据： " + ByteTools.hexBytes2String(originalData);
            LogUtils.i(VehicleCommandSender.class, "车控指令返回结果" + resultOriginalStr);
            int errCode = 0;
            // Results 0, 1, 2, 3 and 5 end the command, so its timeout is cancelled; 4 (accepted),
            // 6 (executing) and any other value leave the timer armed to wait for a later reply.
            if (0 == bleVehicleControlResponse.getResult() ||
                    1 == bleVehicleControlResponse.getResult() ||
                    2 == bleVehicleControlResponse.getResult() ||
                    3 == bleVehicleControlResponse.getResult() ||
                    5 == bleVehicleControlResponse.getResult()) {
                sender.cancelTimeout();
            }
            QuaririaVehicleCommandResponse vehicleCommandResponse = new QuaririaVehicleCommandResponse().init(sender.command);
            vehicleCommandResponse.setResult(result);
            vehicleCommandResponse.setReason(reason);
            // Stored for the timeout task: for example a reply of 4 followed by silence makes the
            // timeout report onExecuteFail with 3002 instead of onSendFail.
            sender.lastResponse = vehicleCommandResponse;
            QuaririaException quaririaException;

            // 0, 1 and 5 mean success, 6 executing and 4 send success; every other value,
            // including 2, 3 and bytes above 0x7F, which read as negative, is an execution failure
            // with code 5007.
            switch (result) {
                case 0: //车辆验证成功
                case 1:
                case 5:
                    (sender.callback == null ? new CommandWarningListener() : sender.callback).onExecuteSuccess(vehicleCommandResponse);
                    LogUtils.i(VehicleCommandSender.class, "车控成功 ：" + sender.command);
                    break;
                case 6:  //车辆执行中
                    (sender.callback == null ? new CommandWarningListener() : sender.callback).onExecuting(vehicleCommandResponse);
                    break;
                case 4: //车辆受理
                    (sender.callback == null ? new CommandWarningListener() : sender.callback).onSendSuccess(vehicleCommandResponse);
                    break;

                default:
                    errCode = 5007;
                    quaririaException = new QuaririaException(errCode);
                    quaririaException.setErrorMsg("车控指令执行失败");
                    (sender.callback == null ? new CommandWarningListener() : sender.callback).onExecuteFail(vehicleCommandResponse, quaririaException);
                    break;
            }

            // errCode stays 0 unless the default branch ran.
            LogUtils.i(VehicleCommandSender.class, "车控结果: " + result + ", errCode : " + errCode + ", reason : " + reason + ", description : " + QuaririaErrorCode.getErrorCodeDes(errCode));
        } else {
            // On the raw path the timeout is cancelled for every result and the undecoded payload
            // goes to the listener with no exception, so results 4 and 6 also end the wait here.
            sender.cancelTimeout();
            sender.deliverRawData(originalData, null);
        }
    }
}
