/*
 * Turns an outgoing protocol object into one or more BLE frames, writes them one at a time, and
 * tracks requests that expect a reply. send checks the @CommandProtocol annotations and builds a
 * BleSendModel. preSend splits the message body into frames that share one serial code, and
 * sendBytes writes each frame only after the previous write succeeds. Requests other than raw-data
 * (UDP) messages and client answers go into sendModelList, and a Handler runs a
 * WaitSendDataListChecker over that list 500 ms later. getSendModel lets reply handling find the
 * pending request by its serial code.
 */
package com.quariria.key.ble.logic;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.quariria.ares.AnalyticsValue;
import com.quariria.key.ble.bean.BleWholeProtocol;
import com.quariria.key.ble.bean.IBaseProtocol;
import com.quariria.key.ble.bean.IResendProtocol;
import com.quariria.key.ble.bean.recv.BleBaseResponse;
import com.quariria.key.business.command.ProtocolHelper;
import com.quariria.key.business.command.annotation.CommandProtocol;
import com.quariria.key.components.dependence.analytics.helper.AnalyticsHelper;
import com.quariria.key.components.dependence.dkble.exception.BleBizExceptionCode;
import com.quariria.key.components.dependence.dkble.fastble.BleManager;
import com.quariria.key.components.dependence.dkble.fastble.callback.BleWriteCallback;
import com.quariria.key.components.dependence.dkble.fastble.data.BleDevice;
import com.quariria.key.components.dependence.dkble.fastble.exception.BleException;
import com.quariria.key.components.dependence.dkble.fastble.exception.OtherException;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.config.SDKConfigManager;
import com.quariria.key.multi.business.core.BleService;
import com.quariria.key.protocol.BleDataReceiverManager;
import com.quariria.key.tools.ByteTools;

import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;

public class BleDataSender {
    private static final String TAG = "BleDataSender";

    private BleDataRealSender bleRealSender = new BleDataRealSender();

    /**
     * Static, so the MTU is read only once, when the class is initialised; MAX_BODY_LEN is six
     * bytes less and is the largest body one frame carries.
     */
    private static int MAX_PROTO_LEN = SDKConfigManager.getMTUSize() - 3; // MTU 减去 ATT 层的 opcode 和 handle
    private static int MAX_BODY_LEN = MAX_PROTO_LEN - 6;

    /**
     * Requests waiting for a reply. Copy-on-write iteration works on a snapshot, so a scan does
     * not throw when another thread adds or removes a model during it.
     */
    private CopyOnWriteArrayList<BleSendModel> sendModelList = new CopyOnWriteArrayList<>();

    /**
     * Returns the live list, not a copy.
     */
    CopyOnWriteArrayList<BleSendModel> getSendModelList() {
        return sendModelList;
    }

    /**
     * Matches on the serial code of the first frame. Every frame of one request carries the same
     * serial, and preSend always creates at least one frame before addSendModelToList lists a
     * model, so get(0) has an element.
     */
    BleSendModel getSendModel(short serialCode) {
        for (int i = 0; i < sendModelList.size(); i++) {
            BleSendModel sendModel = sendModelList.get(i);
            if (sendModel.sendItems.get(0).wholeProto.getMsgSerialCode() == serialCode) {
                return sendModel;
            }
        }

        return null;
    }

    /**
     * Resets the shared last-result value, this vin's receiver and the real sender, and drops
     * every pending request from the earlier session.
     */
    public synchronized void init(String vin) {
        BleBaseResponse.lastRes = BleBaseResponse.DEFAULT_RES;
        BleDataReceiverManager.getInstance().get(vin).init();
        bleRealSender.reset();
        sendModelList.clear();
    }

    /**
     * Cancels any scheduled list check before clearing the list. Restarts serial codes from a
     * random value in 0..32766, so the next generateSerialCode call returns that value plus one.
     */
    public void destroy() {
        LogUtils.i(TAG, "BleDataSender will destroy");
        handler.removeMessages(MSG_TO_CHECK_SEND_LIST);
        sendModelList.clear();
        currSerialCode = (short) new Random().nextInt(Short.MAX_VALUE);
    }

    private int getGattVersion() {
        return SDKConfigManager.getGattVersion();
    }

    private short currSerialCode = 0;

    /**
     * Returns codes in 1..32767, never 0 or a negative value. At 32767, or at a negative value,
     * the counter resets to 0 before the pre-increment, so 32767 is followed by 1.
     */
    private short generateSerialCode() {
        if (currSerialCode >= Short.MAX_VALUE || currSerialCode < 0) {
            currSerialCode = 0;
        }

        return ++currSerialCode;
    }


    /**
     * Fills sendModel.sendItems. A body that fits MAX_BODY_LEN becomes one frame with a fresh
     * serial. A larger body is cut into MAX_BODY_LEN chunks, with the remainder in the last one.
     */
    private void preSend(BleSendModel sendModel) {
        BleWholeProtocol wholeProto = new BleWholeProtocol();
        wholeProto.setProto(sendModel.proto, getGattVersion());
        byte[] messageBody = wholeProto.getMessageBody();

        if (!sendModel.isUdpMsgOrAnswer) {
            LogUtils.v(TAG, "需要发送报文体： " + ByteTools.hexBytes2String(messageBody));
        }

        if (messageBody.length <= MAX_BODY_LEN) { // 不用分包, 直接放入数据列表
            byte[] sendData = wholeProto.proto2byte(generateSerialCode());
            BleSendModel.SendItem sendItem = new BleSendModel.SendItem(wholeProto, sendData);

            sendModel.sendItems.add(sendItem);
        } else { // 需要分包, 把分包后的rawData列表放到数据列表内
            int bodyLen = messageBody.length;

            int packCount;
            // Ceiling division. With MAX_BODY_LEN 100, a 250-byte body gives 3 packs of 100, 100
            // and 50 bytes, and a 200-byte body gives exactly 2.
            if (0 == bodyLen % MAX_BODY_LEN) {
                packCount = bodyLen / MAX_BODY_LEN;
            } else {
                packCount = bodyLen / MAX_BODY_LEN + 1;
            }

            for (int packIndex = 0; packIndex < packCount; packIndex++) {
                int packageLen;
                if (packIndex == packCount - 1) { // 最后一包的长度
                    packageLen = bodyLen - packIndex * MAX_BODY_LEN;
                } else { // 不是最后一包
                    packageLen = MAX_BODY_LEN;
                }

                byte[] packageData = new byte[packageLen];

                System.arraycopy(messageBody, packIndex * MAX_BODY_LEN, packageData, 0, packageLen);

                BleWholeProtocol packageProto = new BleWholeProtocol();
                packageProto.setMsgId(wholeProto.getMsgId());
                // The first frame carries 0xF0 plus the pack count, and later frames count down to
                // 1. For 3 packs the values are 0xF3, 2, 1.
                if (0 == packIndex) {
                    packageProto.setMsgUnicode((byte) (0xF0 + packCount));
                } else {
                    packageProto.setMsgUnicode((byte) (packCount - packIndex));
                }

                packageProto.setProto(sendModel.proto);
                packageProto.setMessageBody(packageData);
                // Only the first frame draws a new serial and carries the total body length. Later
                // frames reuse currSerialCode, which still holds that same serial, and pass -1 in
                // place of the length.
                byte[] itemData;
                if (0 == packIndex) { //第一包
                    itemData = packageProto.proto2byte(generateSerialCode(), (short) bodyLen); // 第一包需要包含请求报文的总长度
                } else {
                    itemData = packageProto.proto2byte(currSerialCode, (short) -1);
                }
                BleSendModel.SendItem sendItem = new BleSendModel.SendItem(packageProto, itemData);
                sendModel.sendItems.add(sendItem);
            }
        }

    }

    /**
     * Leaves the device null, so sendBytes writes through the given BleService.
     */
    public synchronized boolean send(BleService service, IBaseProtocol proto, BleWriteCallback writeCallback,
            BleOnReceiveCallback receiveCallback) {
        return send(null, service, proto, writeCallback, receiveCallback);
    }

    /**
     * Writes to the device through the real sender, using the configured service and write
     * characteristic UUIDs.
     */
    public synchronized boolean send(BleDevice device, IBaseProtocol proto, BleWriteCallback writeCallback,
            BleOnReceiveCallback receiveCallback) {
        return send(device, null, proto, writeCallback, receiveCallback);
    }

    /**
     * Returns false for a null proto, a missing annotation or an exception while preparing; each
     * also reports failure to writeCallback.
     */
    public synchronized boolean send(BleDevice device, BleService bleService, IBaseProtocol proto, BleWriteCallback writeCallback,
            BleOnReceiveCallback receiveCallback) {
        if (null == proto) {
            LogUtils.e(TAG, "send proto is null");
            writeDataFailure("发送的协议包为空", writeCallback);
            return false;
        }

        try {
            CommandProtocol commandAnnotation = proto.getClass().getAnnotation(CommandProtocol.class);

            if (null == commandAnnotation) {
                writeDataFailure("发送的数据没有协议注解", writeCallback);
                return false;
            }

            Class<?> responseClass;
            byte msgId = ProtocolHelper.getMessageId(commandAnnotation, getGattVersion());

            byte receiveMsgId = 0;
            responseClass = commandAnnotation.responseClass();
            // A raw-data (UDP) message or a client answer expects no reply. It therefore needs no
            // response annotation, and receiveMsgId stays 0.
            boolean isUDPMsg = msgId == ProtocolHelper.getRawDataMessageId(getGattVersion());
            boolean isAnswer = ProtocolHelper.isClientAnswerMessageId(msgId);

            if (!isUDPMsg && !isAnswer) {
                CommandProtocol responseClassAnnotation = responseClass.getAnnotation(CommandProtocol.class);
                if (null == responseClassAnnotation) {
                    writeDataFailure("发送的数据没有响应报文的协议注解", writeCallback);
                    return false;
                }
                receiveMsgId = ProtocolHelper.getMessageId(responseClassAnnotation, getGattVersion());
            }

            BleSendModel sendModel = new BleSendModel();
            sendModel.clsReceive = (Class<? extends IBaseProtocol>) responseClass;
            sendModel.device = device;
            sendModel.bleService = bleService;
            sendModel.receiver = receiveCallback;
            sendModel.writeCallback = writeCallback;
            sendModel.proto = proto;
            sendModel.receiveMsgId = receiveMsgId;
            sendModel.isUdpMsgOrAnswer = isUDPMsg || isAnswer;
            // The model starts in PRE_SEND; sendBytes moves it to SENDING on its first write.
            sendModel.updateState(BleSendModel.SEND_STATES.PRE_SEND);
            preSend(sendModel);

            if (!isUDPMsg && !isAnswer) { // 不是UDP报文/应答才加入等待队列
                addSendModelToList(sendModel);
            }

            // Only the first frame is written here; the rest follow from the write callback. A
            // true return means the write was started, not that it succeeded.
            send(sendModel);

        } catch (Exception e) {
            // An exception from the annotation lookup, from preSend or from the first write ends
            // up here and is reported like the validation failures.
            LogUtils.e(TAG, new Throwable("发送数据时发生异常", e));
            writeDataFailure("发送数据时发生异常", writeCallback);
            return false;
        }

        return true;
    }

    /**
     * Reports error 202, using the given text as its description. With a null callback nothing is
     * reported, and only the false return signals the failure.
     */
    private void writeDataFailure(String errorMsg, BleWriteCallback writeCallback) {
        if (null != writeCallback) {
            OtherException exception = new OtherException(202,
                    BleBizExceptionCode.getExceptionStr(202));
            if (!TextUtils.isEmpty(errorMsg)) {
                exception.setDescription(errorMsg);
            }

            writeCallback.onWriteFailure(exception);
        }
    }

    // region private function
    void resendBytes(BleSendModel sendModel) {
        // 设置所有包都是未发送状态
        for (BleSendModel.SendItem item : sendModel.sendItems) {
            item.hasSend = false;
        }

        // sendBytes then starts again from the first frame without resetting the model's state.
        sendBytes(sendModel);
    }

    /**
     * Writes the first frame not yet marked sent and counts the unsent frames, including that one.
     * The callback marks the frame and, if more remain, calls sendBytes again. With 3 frames the
     * counts are 3, 2, 1 in turn, and the caller's writeCallback hears success only after the
     * third write.
     */
    private synchronized void sendBytes(final BleSendModel sendModel) {
        byte[] data = null;
        int noSendDataCount = 0;
        for (BleSendModel.SendItem item : sendModel.sendItems) {
            if (!item.hasSend) {
                if (null == data) {
                    data = item.data;
                }
                noSendDataCount++;
            }
        }

        // Every frame is already sent, so nothing is written and no callback fires.
        if (null == data) {
            LogUtils.e(TAG, "sendBytes : 无数据");
            return;
        }

        final byte[] finalData = data;
        final int finalNoSendDataCount = noSendDataCount;

        if (BleSendModel.SEND_STATES.PRE_SEND == sendModel.getState()) {
            sendModel.updateState(BleSendModel.SEND_STATES.SENDING);
        }

        BleWriteCallback sendCallBack = new BleWriteCallback() {
            @Override
            public void onWriteSuccess(int current, int total, byte[] justWrite) {
                if (!sendModel.isUdpMsgOrAnswer) {
                    LogUtils.i(TAG, "onWriteSuccess : " + ByteTools.hexBytes2String(justWrite));
                }
                processToBleAnalytics(justWrite, 1, null);

                for (BleSendModel.SendItem item : sendModel.sendItems) {
                    // Compared by reference, to find the exact array this call wrote.
                    if (finalData == item.data) {
                        item.hasSend = true;
                        break;
                    }
                }

                if (finalNoSendDataCount > 1) {
                    LogUtils.i(TAG, "发送下一包数据，总包数量 = " + finalNoSendDataCount);
                    sendBytes(sendModel);
                } else {
                    if (null != sendModel.writeCallback) {
                        sendModel.writeCallback.onWriteSuccess(current, total, justWrite);
                        processToBleAnalytics(finalData, 1, null);
                    }
                }
            }

            @Override
            public void onWriteFailure(BleException exception) {
                LogUtils.e(TAG, "onWriteFailure，exception = " + exception + "，write data =" + ByteTools.hexBytes2String(finalData));
                processToBleAnalytics(finalData, 0, exception);

                // When the link is down, the failure always goes to the caller's callback.
                if (!BleManager.getInstance().isConnected(sendModel.device)) {
                    if (null != sendModel.writeCallback) {
                        sendModel.writeCallback.onWriteFailure(exception);
                    }
                    return;
                }

                // Models outside the list, such as UDP messages and answers, are only marked
                // SEND_FAIL, with no callback. A listed model reports the failure unless a
                // RECEIVE_ING reply has already arrived.
                if (!sendModelList.contains(sendModel)) {
                    sendModel.updateState(BleSendModel.SEND_STATES.SEND_FAIL);
                    LogUtils.e(TAG, "onReceivePack before fail : " + sendModel);
                } else {
                    if (null != sendModel.writeCallback && sendModel.getState() != BleSendModel.SEND_STATES.RECEIVE_ING) {
                        sendModel.writeCallback.onWriteFailure(exception);
                    }
                }
            }
        };

        // A resendable protocol records the time of every frame write, including retries.
        if (IResendProtocol.class.isAssignableFrom(sendModel.proto.getClass())) {
            ((IResendProtocol) sendModel.proto).getResendManager().setLastSendTime(System.currentTimeMillis());
        }

        // The device path takes precedence when both a device and a service are set.
        if (sendModel.device != null) {
            write(sendModel.device, SDKConfigManager.getBleServiceUUID(), SDKConfigManager.getBleCharacteristicWriteUUID(), data, sendCallBack);
        } else {
            write(sendModel.bleService, data, sendCallBack);
        }

    }

    /**
     * Records one analytics event per frame. Byte 0 is taken as the message id and bytes 4 and 5
     * as the serial number, each written as 0x-prefixed hex. State is 1 for success and 0 for
     * failure. The frame must hold at least 6 bytes, or arraycopy throws.
     */
    private void processToBleAnalytics(byte[] data, int state, BleException bleException) {
        byte[] msgBytes = new byte[1];
        byte[] serialBytes = new byte[2];

        System.arraycopy(data, 0, msgBytes, 0, msgBytes.length);
        System.arraycopy(data, 4, serialBytes, 0, serialBytes.length);
        String vin = "";
        String messageId = "0x".concat(ByteTools.hexBytes2String(msgBytes));
        String serialNumber = "0x".concat(ByteTools.hexBytes2String(serialBytes));
        AnalyticsHelper.getInstance().addExecuteEvent("001014016",
                        new AnalyticsValue()
                                .put("vehicle_id", vin)
                                .put("state", state)
                                .put("error_code", null != bleException ? bleException.getCode() : "")
                                .put("message_id", messageId)
                                .put("serial_number", serialNumber)
                                .put("state", state)
                                .put("error_code", null == bleException ? "" : bleException.getCode()));
    }

    private synchronized void write(BleDevice bleDevice, String uuid_service, String uuid_write, byte[] data,
            BleWriteCallback callback) {
        bleRealSender.send(bleDevice, uuid_service, uuid_write, data, callback);
    }

    private synchronized void write(BleService service, byte[] data, BleWriteCallback callback) {
        service.sendData(data, callback);
    }

    /**
     * A model with no frames writes nothing.
     */
    private void send(BleSendModel sendModel) {
        if (null == sendModel) {
            LogUtils.d(TAG, "BleSendModel 为空: ");
            return;
        }

        if (sendModel.sendItems.size() > 0) {
            sendBytes(sendModel);
        }
    }
    // endregion

    static final int MSG_TO_CHECK_SEND_LIST = 0x1010;
    /**
     * Delay in milliseconds before the pending list is checked after a request is queued.
     */
    static final long TIME_TO_CHECK_SEND_LIST = 500;

    private void addSendModelToList(BleSendModel sendModel) {
        sendModelList.add(sendModel);
        // Only one check is scheduled at a time, so requests queued within the same 500 ms share
        // it.
        if (!handler.hasMessages(MSG_TO_CHECK_SEND_LIST)) {
            handler.sendEmptyMessageDelayed(MSG_TO_CHECK_SEND_LIST, TIME_TO_CHECK_SEND_LIST);
        }
    }

    /**
     * Built without an explicit Looper, so messages run on the looper of the thread that
     * constructs this sender.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_TO_CHECK_SEND_LIST:
                    // Each check uses a new WaitSendDataListChecker, given this handler and this
                    // sender.
                    new WaitSendDataListChecker(handler).startCheck(BleDataSender.this);
                    break;
                default:
                    break;
            }
            return false;
        }
    });

}
