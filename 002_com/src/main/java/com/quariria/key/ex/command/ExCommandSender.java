/*
 * Sends one internal command over BLE for a vin and reports the outcome to an ExCommandListener.
 * Callers set vin, data and listener through chained setters, then call start. Start wraps data in
 * a single BleInternalCommandRequest and passes it to the per-vin BleDataSenderManager, along with
 * the connected device from BleConnectManager. A write failure goes to onSendFail, while a reply
 * or a receive failure goes to onResult. Each callback builds a fresh ExCommandResponse that
 * carries the request bytes.
 */
package com.quariria.key.ex.command;

import com.quariria.key.ble.BleConnectManager;
import com.quariria.key.ble.bean.BleWholeProtocol;
import com.quariria.key.ble.bean.recv.BleInternalCommandResponse;
import com.quariria.key.ble.bean.send.BleInternalCommandRequest;
import com.quariria.key.ble.logic.BleOnReceiveCallback;
import com.quariria.key.components.dependence.dkble.fastble.callback.BleWriteCallback;
import com.quariria.key.components.dependence.dkble.fastble.exception.BleException;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.ex.command.listener.ExCommandListener;
import com.quariria.key.exception.QuaririaException;
import com.quariria.key.protocol.BleDataSenderManager;
import com.quariria.key.tools.ByteTools;
import com.quariria.key.util.DLog;

/**
 * 发送内部指令
 */
public class ExCommandSender {
    private static final String TAG = "ExCommandSender";

    private String vin;
    /**
     * Defaults to an empty array, so a sender started without setData sends an empty payload and
     * its responses hold a non-null request.
     */
    private byte[] data = new byte[0];
    private ExCommandListener listener;

    public ExCommandSender setVin(String vin) {
      this.vin = vin;
      return this;
    }

    public ExCommandSender setData(byte[] data) {
      this.data = data;
      return this;
    }

    public ExCommandSender setListener(ExCommandListener listener) {
      this.listener = listener;
      return this;
    }

    public void start() {
        // 发送内部指令
        DLog.d(TAG, "准备发送内部数据 " + vin);
        BleInternalCommandRequest commandRequest = new BleInternalCommandRequest();
        // 内部指令比较特殊，目前只需要一条数据。
        commandRequest.setData(data);

        // The two callback fields are instance initializers that run at construction, so they are
        // already set by the time start runs.
        BleDataSenderManager.getInstance().get(vin).send(
                BleConnectManager.getInstance().get(vin).getConnectDevice(),
                commandRequest
                , commandWriteCallback
                , onReceiveListener
        );
    }

    private BleWriteCallback commandWriteCallback = new BleWriteCallback() {
        @Override
        public void onWriteSuccess(int current, int total, byte[] justWrite) {
            LogUtils.i(TAG, "writeCmd onWriteSuccess");
        }

        @Override
        public void onWriteFailure(BleException exception) {
            LogUtils.i(TAG, "writeCmd onWriteFailure " + exception.toString());
            // Code 4006 marks a failed BLE write; the int constructor takes its message from
            // QuaririaErrorCode.
            getListener().onSendFail(getCommandResponse(), new QuaririaException(4006));
        }

    };

    private BleOnReceiveCallback<BleInternalCommandResponse> onReceiveListener = new BleOnReceiveCallback<BleInternalCommandResponse>() {
        @Override
        public void onReceive(BleInternalCommandResponse data, BleWholeProtocol wholeProto) {
            LogUtils.i(TAG, "writeCmd onReceive " + ByteTools.hexBytes2String(data.getData()));
            // The reply payload becomes the result of a new response that also holds the sent
            // data, and a null exception marks success.
            getListener().onResult(getCommandResponse().setResult(data.getData()), null);
        }

        @Override
        public void onFail(com.quariria.key.components.dependence.error.BleException exception) {
            LogUtils.i(TAG, "writeCmd onFail " + exception.toString());
            // A receive failure goes to onResult, not onSendFail, with code 5110 set by the
            // BleException constructor.
            getListener().onResult(getCommandResponse(), new QuaririaException(exception));
        }

    };

    /**
     * Builds a new response on each call, so no two callbacks share or mutate the same instance.
     */
    private ExCommandResponse getCommandResponse() {
        ExCommandResponse response = new ExCommandResponse();
        response.setRequest(data);
        return response;
    }

    /**
     * Falls back to a new no-op listener when none was set, so callbacks still run but their
     * outcome is discarded.
     */
    private ExCommandListener getListener() {
        if (null == listener) {
            return new ExCommandListener();
        }
        return listener;
    }

}
