/*
 * Sends one vehicle-control command over BLE and reports its outcome to a CommandWarningListener,
 * either as decoded events or as raw reply bytes. send picks the plain or PKI request with its
 * matching reply listener, arms a main-thread timeout keyed by the command tag, and hands the
 * request to the BLE data sender found for the command's VIN. The write callback, both reply
 * listeners and the timeout task share the command, callback and lastResponse fields, and each
 * goes through cancelTimeout, isRawDataReturnEnabled and deliverRawData. setCommand must be called
 * before send or any of these helpers, since each reads the command.
 */
package com.quariria.key.compat.stone.business.vehiclecontrol;

import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;

import com.quariria.key.ble.BleBizConnector;
import com.quariria.key.ble.BleEventDispatcher;
import com.quariria.key.ble.bean.IBaseProtocol;
import com.quariria.key.ble.bean.recv.BlePKIVehicleControlResponse;
import com.quariria.key.ble.bean.recv.BleVehicleControlResponse;
import com.quariria.key.ble.bean.send.BlePKIVehicleControlRequest;
import com.quariria.key.ble.bean.send.BleVehicleControlRequest;
import com.quariria.key.ble.resend.BleDataSender;
import com.quariria.key.ble.resend.BleProtocolListener;
import com.quariria.key.business.bean.QuaririaVehicleCommand;
import com.quariria.key.business.bean.QuaririaVehicleCommandResponse;
import com.quariria.key.compat.stone.business.listener.CommandWarningListener;
import com.quariria.key.components.dependence.bluetooth.core.callback.BleWriteCallback;
import com.quariria.key.components.dependence.bluetooth.core.data.WriteError;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.exception.QuaririaException;
import com.quariria.key.factory.BleDeviceFactory;
import com.quariria.key.tools.DKDate;
import com.quariria.key.tools.MainHandler;

@SuppressWarnings("all")
public class VehicleCommandSender {
    /**
     * The command being sent; its tag keys the timeout and its VIN selects the BLE device and
     * connection.
     */
    QuaririaVehicleCommand command;
    /**
     * Selects only the request type and reply listener; whether replies come back raw is decided
     * separately by the listener through isRawDataReturnEnabled.
     */
    private boolean useRawData;
    // Last reply received for the current command, or null when none came yet.
    QuaririaVehicleCommandResponse lastResponse;

    public final VehicleCommandSender setCommand(QuaririaVehicleCommand command) {
        this.command = command;
        return this;
    }


    /**
     * Null is allowed; each notification then goes to a new CommandWarningListener.
     */
    CommandWarningListener callback;

    /**
     * 发送失败读写回调
     */
    private BleWriteCallback writeCallback = new BleWriteCallback() {
        @Override
        public void onWriteSuccess(int current, int total, byte[] justWrite) {
            LogUtils.i(VehicleCommandSender.class, "writeCmd onWriteSuccess");
        }

        @Override
        public void onWriteFailure(WriteError exception) {
            LogUtils.i(VehicleCommandSender.class, "writeCmd onWriteFailure " + exception.toString());
            // A failed BLE write cancels the timeout and reports error 4006, as raw data when the
            // listener wants it and otherwise as onSendFail.
            cancelTimeout();
            if (isRawDataReturnEnabled()) {
                deliverRawData(null, new QuaririaException(4006));
                return;
            }
            (callback == null ? new CommandWarningListener() : callback).onSendFail(new QuaririaVehicleCommandResponse().init(command), new QuaririaException(4006));
        }
    };

    /**
     * 非pki车型的接收回调
     */
    private BleProtocolListener<BleVehicleControlResponse> vehicleControlCallback = new VehicleControlCallback(this);

    /**
     * pki车型的接收回调
     */
    private final BleProtocolListener<BlePKIVehicleControlResponse> pkiControlCallback = new PkiVehicleControlCallback(this);

    /**
     * 设置是否使用PKI车控请求。
     *
     * @param useRawDataChannel true表示使用PKI车控请求及其接收回调，默认false。
     * @return VehicleCommandSender
     */
    public final VehicleCommandSender setRawDataEnabled(boolean useRawDataChannel) {
        useRawData = useRawDataChannel;
        return this;
    }

    /**
     * 发送车控指令
     */
    public final void send() {
        if (command == null) {
            throw new IllegalArgumentException("You must set one command");
        }

        // The plain request is built first and replaced by the PKI one when useRawData is set;
        // both carry the VIN and the command value.
        IBaseProtocol cmd = new BleVehicleControlRequest(command.getVin(), command.getValue());

        if (useRawData) {
            cmd = new BlePKIVehicleControlRequest(command.getVin(), command.getValue());
        }

        // Clearing any earlier timer and the previous reply makes the new timeout task judge only
        // replies to this send.
        cancelTimeout();
        lastResponse = null;
        byte key = command.getCommandTag();
        int timeoutSeconds = command.getTimeout();
        // A timeout of zero or less arms no timer; otherwise, for example, 10 seconds posts
        // timeoutTask at current uptime plus 10000 ms, with the command tag as token so
        // cancelTimeout can remove it.
        if (timeoutSeconds > 0) {
            long now = SystemClock.uptimeMillis();
            long when = timeoutSeconds * 1000 + now;
            ((Handler) MainHandler.getInstance()).postAtTime(timeoutTask, key, when);
            LogUtils.i(VehicleCommandSender.class, "启动超时监听:", "命令tag:" + key, "当前时间:" + DKDate.formatTime("yyyy-MM-dd HH:mm:ss", (when - timeoutSeconds * 1000)), "回调时间:" + DKDate.formatTime("yyyy-MM-dd HH:mm:ss", when));
        }

        // Each request type is paired with its own reply listener; when the VIN is empty, the
        // connection passed is null.
        if (useRawData) {
            ((BleDataSender) BleDeviceFactory.getInstance().get(command.getVin())).sendToDevice(TextUtils.isEmpty(command.getVin()) ? null : ((BleBizConnector) BleEventDispatcher.getInstance().get(command.getVin())).getConnection(), cmd, writeCallback, pkiControlCallback);
        } else {
            ((BleDataSender) BleDeviceFactory.getInstance().get(command.getVin())).sendToDevice(TextUtils.isEmpty(command.getVin()) ? null : ((BleBizConnector) BleEventDispatcher.getInstance().get(command.getVin())).getConnection(), cmd, writeCallback, vehicleControlCallback);
        }
    }

    private Runnable timeoutTask = new Runnable() {
        @Override
        public void run() {
            LogUtils.i(VehicleCommandSender.class, "车控超时 ： " + command);
            // Runs on the main handler only if no ending reply or failure cancelled it first; in
            // raw mode it delivers no data with error 3002.
            if (isRawDataReturnEnabled()) {
                deliverRawData(null, new QuaririaException(3002));
                return;
            }

            // A last received result of 4 (accepted) is treated as an execution failure; anything
            // else, or no reply, is treated as a send failure.
            QuaririaVehicleCommandResponse last = lastResponse;
            if (last != null && last.getResult() == 4) {
                (callback == null ? new CommandWarningListener() : callback).onExecuteFail(last, new QuaririaException(3002));
            } else {
                (callback == null ? new CommandWarningListener() : callback).onSendFail(new QuaririaVehicleCommandResponse().init(command), new QuaririaException(3002));
            }
        }
    };

    public final VehicleCommandSender setCallback(CommandWarningListener wl) {
        this.callback = wl;
        return this;
    }

    /**
     * 清理掉已设置的车控指令相关超时回调。
     */
    final void cancelTimeout() {
        // The tag is boxed through Byte.valueOf, which caches every byte value, so this token is
        // the same object send posted with; removal also drops anything else posted on the main
        // handler under that tag.
        byte key = command.getCommandTag();
        LogUtils.d(VehicleCommandSender.class, "尝试移除车控指令的超时回调", Byte.toString(key));
        ((Handler) MainHandler.getInstance()).removeCallbacksAndMessages(key);
    }

    final boolean isRawDataReturnEnabled() {
        boolean enableCommandRawDataReturn;
        // The VIN-specific setting is asked first and the general one second; either returning
        // true turns raw mode on.
        if ((callback == null ? new CommandWarningListener() : callback).isEnableCommandRawDataReturn(command.getVin())) {
            enableCommandRawDataReturn = true;
        } else if ((callback == null ? new CommandWarningListener() : callback).isEnableCommandRawDataReturn()) {
            enableCommandRawDataReturn = true;
        } else {
            enableCommandRawDataReturn = false;
        }

        if (enableCommandRawDataReturn) {
            LogUtils.v("CommandSender", "App要求走裸数据通道");
        }

        return enableCommandRawDataReturn;
    }

    /**
     * Each raw result is sent twice, to the overload without a VIN and to the one with the
     * command's VIN, so a listener implementing both gets both calls.
     */
    final void deliverRawData(byte[] rawData, QuaririaException exception) {
        (callback == null ? new CommandWarningListener() : callback).onReceiveCommandRawData(rawData, exception);
        (callback == null ? new CommandWarningListener() : callback).onReceiveCommandRawData(command.getVin(), rawData, exception);
    }
}
