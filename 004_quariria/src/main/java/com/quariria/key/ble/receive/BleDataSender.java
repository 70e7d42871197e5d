/*
 * Turns a protocol object into one or more BLE frames and writes them, either through WriteQueue
 * when a BleDevice is given or through BleService.sendData otherwise. doSend reads the
 * ProtocolBinding annotations, encodes the body, splits it by maxPayloadSize and stamps serial
 * codes. It then registers requests that expect a response in pendingSends and starts the 4112
 * resend timer. sendPackets writes one unsent frame at a time, and each write-success callback
 * starts the next frame. ResponseHandler sets a SendModel's state, and state 30 changes how write
 * failures are reported here. The Handler(Callback) constructor binds to the constructing thread's
 * Looper, so the sender must be created on a thread that has one.
 */
package com.quariria.key.ble.receive;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.quariria.ares.AnalyticsValue;
import com.quariria.key.ble.bean.BleWholeProtocol;
import com.quariria.key.ble.bean.IBaseProtocol;
import com.quariria.key.ble.bean.IResendProtocol;
import com.quariria.key.ble.bean.recv.BleBaseResponse;
import com.quariria.key.ble.bean.send.BleUDPPlaintextRequest;
import com.quariria.key.ble.worker.PacketTask;
import com.quariria.key.business.sender.annotation.ProtocolBinding;
import com.quariria.key.components.dependence.analytics.AnalyticsReporter;
import com.quariria.key.components.dependence.ble.client.BleManager;
import com.quariria.key.components.dependence.ble.client.exception.BleCodedException;
import com.quariria.key.components.dependence.ble.client.exception.BleException;
import com.quariria.key.components.dependence.ble.client.callback.BleWriteCallback;
import com.quariria.key.components.dependence.ble.client.data.BleDevice;
import com.quariria.key.components.dependence.ble.error.BleErrorFactory;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.config.SDKConfigManager;
import com.quariria.key.session.SessionRegistry;
import com.quariria.key.multi.business.core.BleService;
import com.quariria.key.tools.ByteTools;

import java.util.Iterator;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * BLE数据发送器。
 * <p>
 * 功能：
 * <ul>
 *   <li>将业务协议 {@link IBaseProtocol} 编码为 BLE 传输帧后发送。</li>
 *   <li>按 MTU 自动分包（分片传输并携带序列号/总分包数）。</li>
 *   <li>未收到回包时定时重发。</li>
 * </ul>
 * </p>
 */
public final class BleDataSender {

    /**
     * 串行写队列：同一时刻仅一条写请求在发送中，待回调（成功 / 失败）后再发送下一条。
     */
    private WriteQueue writeQueue = new WriteQueue();

    /**
     * 单个 BLE 分片可承载的最大报文体字节数：MTU 减去 ATT 开销 3 字节与协议帧开销 6 字节。
     */
    private static int maxPayloadSize = SDKConfigManager.getMTUSize() - 3 - 6;
    /**
     * 待确认的发送请求列表（发送前加入）。
     */
    private CopyOnWriteArrayList<SendModel> pendingSends = new CopyOnWriteArrayList<>();
    /**
     * 自增序列号（1~32767 循环）。
     */
    private short serialNumber = 0;
    /**
     * 定时检查是否需要重发的调度 Handler（消息 4112）。
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Only message 4112 is acted on: each time, a new ResendScheduler is built around this
            // handler and given this sender. Returning false lets the Handler's own handleMessage
            // run as well, as Handler.Callback defines.
            switch (msg.what) {
                case 4112:
                    new ResendScheduler(handler).resendPending(BleDataSender.this);
                    break;
                default:
                    break;
            }
            return false;
        }
    });

    /**
     * Returns the live list rather than a copy, so a caller that removes a model changes what
     * onWriteFailure later finds with contains.
     */
    CopyOnWriteArrayList<SendModel> getPendingSends() {
        return pendingSends;
    }

    /**
     * Linear scan against the serial code read from each model's first packet. Every piece of a
     * split message is built with the same serial code, so the first packet stands for the whole
     * model. doSend always adds at least one packet before registering a model, so get(0) has an
     * element. Returns null when nothing matches.
     */
    SendModel findBySerialCode(short serialCode) {
        for (int i = 0; i < pendingSends.size(); i++) {
            SendModel sendModel = pendingSends.get(i);
            if (sendModel.packets.get(0).packet.getMsgSerialCode() == serialCode) {
                return sendModel;
            }
        }
        return null;
    }

    /**
     * 将状态重置为初始状态。
     *
     * @param keyId 钥匙标识
     */
    public synchronized void resetForDevice(String keyId) {

        // 重置状态标识
        BleBaseResponse.lastRes = BleBaseResponse.DEFAULT_RES;
        ((BleDataReceiver) SessionRegistry.getSessions().get(keyId)).reset();
        // 清空写队列与待确认发送（逻辑重置）
        writeQueue.clear();
        // Unlike destroy, this leaves any scheduled 4112 message and the serial counter alone. The
        // SessionRegistry entry for keyId must be a BleDataReceiver, or the cast fails before the
        // queue and list are cleared.
        pendingSends.clear();
    }

    /**
     * Stops the resend timer and forgets pending sends, but leaves writeQueue as it is.
     */
    public void destroy() {
        LogUtils.i("BleDataSender", "BleDataSender will destroy");
        // 清理待确认发送列表
        handler.removeMessages(4112);
        pendingSends.clear();
        // Reseeds the counter to a random value in 0..32766, so the next nextSerialCode returns
        // that value plus one; for example, a seed of 500 yields 501.
        serialNumber = (short) new Random().nextInt(Short.MAX_VALUE);
    }

    /**
     * 生成下一个序列号（自增并在达上限后回卷）。
     */
    private short nextSerialCode() {
        // Wraps before incrementing: at 32767 or at a negative value the counter goes to 0 and the
        // returned code is 1. Codes therefore run 1..32767, and 0 or a negative code is never
        // returned.
        if (serialNumber >= Short.MAX_VALUE || serialNumber < 0) {
            serialNumber = 0;
        }
        return ++serialNumber;
    }

    /**
     * 发送链路（BLEService 版）。
     * 将业务协议编码 → 按 MTU 分包 → 交由 BLEService 下发 → 登记为待确认。
     *
     * @param bleService BLE 服务代理
     * @param proto      业务协议对象，需标注 {@link ProtocolBinding}
     * @param callback   写结果回调（底层硬件确认）
     * @param listener   业务回包监听器
     * @return true：已进入发送流程；false：协议为空或缺失注解（见回调）
     */
    public synchronized boolean sendByService(BleService bleService, IBaseProtocol proto, BleWriteCallback callback, BleNotifyListener listener) {

        // A null device makes sendPackets route every frame through bleService.sendData instead of
        // the write queue.
        return doSend(null, bleService, proto, callback, listener);
    }

    /**
     * 发送链路（直接使用 BleDevice）。
     * 参数说明同 {@link #sendByService}。
     */
    public synchronized boolean sendByDevice(BleDevice bleDevice, IBaseProtocol proto, BleWriteCallback callback, BleNotifyListener listener) {

        // With a non-null device, every frame goes through writeQueue, one write at a time.
        return doSend(bleDevice, null, proto, callback, listener);
    }

    /**
     * 核心发送逻辑。
     * <p>
     * 1. 解析协议注解，得到 msgType 与响应类型。
     * 2. 判定是否为 UDP 明文或特殊类型。
     * 3. 编码业务体 -> 分包 -> 组装 {@link SendModel.Packet}。
     * 4. 若非上述类型加入 pendingSends 并启动重发调度。
     * 5. 触发真正 BLE 写入。
     * </p>
     *
     * @return true 表示流程已开始（异步结果通过回调）；false 表示协议非法
     */
    private synchronized boolean doSend(BleDevice bleDevice,
                                        BleService bleService,
                                        IBaseProtocol proto,
                                        BleWriteCallback callback,
                                        BleNotifyListener listener) {
        // A null protocol is reported synchronously as code 202 and nothing is registered or
        // written.
        if (proto == null) {
            LogUtils.e("BleDataSender", "send proto is null");
            notifyWriteFailure("发送的协议包为空", callback);

            return false;
        }

        try {
            ProtocolBinding bleMsg;
            bleMsg = proto.getClass().getAnnotation(ProtocolBinding.class);

            // The request class itself must carry ProtocolBinding; its message type depends on the
            // configured GATT version.
            if (bleMsg == null) {
                notifyWriteFailure("发送的数据没有协议注解", callback);
                return false;
            }
            byte msgType = PacketTask.getValueByType(bleMsg, SDKConfigManager.getGattVersion());
            Class<? extends IBaseProtocol> responseProtoClass = bleMsg.protocolClass();

            int gattVersion = SDKConfigManager.getGattVersion();
            ProtocolBinding udpBinding = BleUDPPlaintextRequest.class.getAnnotation(ProtocolBinding.class);
            // The UDP plaintext type is read from BleUDPPlaintextRequest's own annotation for the
            // same GATT version. If that class had no annotation, the value compared against is 0.
            boolean isUDPEnc = msgType == (udpBinding == null ? (byte) 0 : PacketTask.getValueByType(udpBinding, gattVersion));
            boolean isSpecial = msgType == 127 || msgType == -128;
            // isVehicle covers UDP plaintext and the 127 / -128 types. Such requests need no
            // response annotation, skip the body log, are never added to pendingSends and so are
            // never resent by the timer.
            boolean isVehicle = isUDPEnc || isSpecial;

            byte responseMsgType = 0;
            if (!isVehicle) {
                ProtocolBinding responseProtoBleMsg = responseProtoClass.getAnnotation(ProtocolBinding.class);
                // Requests that expect a response also need an annotated response class; its
                // message type is stored as responseCode.
                if (responseProtoBleMsg == null) {
                    notifyWriteFailure("发送的数据没有响应报文的协议注解", callback);
                    return false;
                }
                responseMsgType = PacketTask.getValueByType(responseProtoBleMsg, SDKConfigManager.getGattVersion());
            }

            SendModel sendModel = new SendModel();
            sendModel.responseClass = responseProtoClass;
            sendModel.device = bleDevice;
            sendModel.service = bleService;
            sendModel.listener = listener;
            sendModel.writeCallback = callback;
            sendModel.protocol = proto;
            sendModel.responseCode = responseMsgType;
            sendModel.bypassQueue = isVehicle;
            // State 0 marks a fresh model; sendPackets moves it to 10 on its first write.
            sendModel.setState(0);
            BleWholeProtocol wholeProtocol = new BleWholeProtocol();
            wholeProtocol.setProto(sendModel.protocol, SDKConfigManager.getGattVersion());
            // The length of the encoded body decides between a single frame and several frames.
            byte[] srcBytes = wholeProtocol.getMessageBody();
            // 需要发送报文体日志：
            if (!sendModel.bypassQueue) {
                LogUtils.v("BleDataSender", "需要发送报文体： " + ByteTools.hexBytes2String(srcBytes));
            }
            // 报文体长度小于最大有效长度，单包发送
            if (srcBytes.length <= maxPayloadSize) {
                byte[] dstBytes = wholeProtocol.proto2byte(nextSerialCode());

                SendModel.Packet packet = new SendModel.Packet(wholeProtocol, dstBytes);
                sendModel.packets.add(packet);
            } else {
                // 报文体长度大于最大有效长度，多包发送
                // 获取数据总长度
                int totalLen = srcBytes.length;
                // 获取分包数量
                int pieceNum = 0 == totalLen % maxPayloadSize ? (totalLen / maxPayloadSize) : (totalLen / maxPayloadSize + 1);

                // pieceNum is the ceiling of totalLen / maxPayloadSize. For example, with
                // maxPayloadSize 14 and a 30-byte body, 30 % 14 = 2, so pieceNum = 3.
                for (int i = 0; i < pieceNum; i++) {
                    BleWholeProtocol pieceWholeProtocol;

                    // Every piece but the last is full, and the last takes the remainder. With the
                    // example above: 30 - 2*14 = 2 bytes, copied from offsets 0, 14 and 28.
                    int perlen = i != pieceNum - 1 ? maxPayloadSize : totalLen - i * maxPayloadSize;
                    byte[] buffer = new byte[perlen];
                    System.arraycopy(srcBytes, i * maxPayloadSize, buffer, 0, perlen);

                    pieceWholeProtocol = new BleWholeProtocol();
                    pieceWholeProtocol.setMsgId(wholeProtocol.getMsgId());
                    // The first piece stores pieceNum - 0x10 (3 - 16 = -13 as a byte). Later
                    // pieces store the number of pieces left including themselves, so with 3
                    // pieces they get 2 and then 1.
                    if (0 == i) {
                        pieceWholeProtocol.setMsgUnicode((byte) (pieceNum - 0x10));
                    } else {
                        pieceWholeProtocol.setMsgUnicode((byte) (pieceNum - i));
                    }
                    pieceWholeProtocol.setProto(sendModel.protocol);
                    pieceWholeProtocol.setMessageBody(buffer);

                    byte[] dstBytes;
                    // Only the first piece draws a new serial code and carries the total body
                    // length. Later pieces reuse serialNumber, which nextSerialCode has just set,
                    // and pass -1 for the length.
                    if (0 == i) {
                        dstBytes = pieceWholeProtocol.proto2byte(nextSerialCode(), (short) totalLen);
                    } else {
                        dstBytes = pieceWholeProtocol.proto2byte(serialNumber, (short) -1);
                    }
                    SendModel.Packet packet = new SendModel.Packet(pieceWholeProtocol, dstBytes);
                    sendModel.packets.add(packet);
                }
            }

            // Only requests that expect a response are tracked. The timer is started only when no
            // 4112 message is already waiting, so a burst of sends shares one check 500 ms later.
            if (!isUDPEnc && !isSpecial) {
                pendingSends.add(sendModel);
                if (!handler.hasMessages(4112)) {
                    handler.sendEmptyMessageDelayed(4112, 500L);
                }
            }
            if (sendModel.packets.size() > 0) {
                // The model is registered before its first write, so a failure callback on that
                // write already finds it in pendingSends.
                sendPackets(sendModel);
            }
        } catch (Exception e) {
            // Any exception from encoding or writing is reported as code 202 with a fixed reason
            // and turns into false.
            LogUtils.e("BleDataSender", new Throwable("发送数据时发生异常", e));
            notifyWriteFailure("发送数据时发生异常", callback);
            return false;
        }

        return true;
    }

    /**
     * 统一写失败通知封装。
     */
    private static void notifyWriteFailure(String reason, BleWriteCallback bleWriteCallback) {
        // Does nothing without a callback. Otherwise it always reports code 202, and the default
        // message from BleErrorFactory is replaced by reason when reason is non-empty.
        if (bleWriteCallback != null) {
            BleException exception = new BleCodedException(202, BleErrorFactory.create(202));
            if (!TextUtils.isEmpty(reason)) {
                exception.setMessage(reason);
            }
            bleWriteCallback.onWriteFailure(exception);
        }
    }

    /**
     * 对整包中所有分片重发。
     */
    void resend(SendModel model) {
        // Clearing every sent flag makes sendPackets start again from the first frame and send all
        // of them, not only the one that failed.
        for (SendModel.Packet p : model.packets) {
            p.sent = false;
        }
        sendPackets(model);
    }

    /**
     * 执行真正的物理写入。
     * <p>
     * 逻辑：遍历 packets，挑选第一个未 sent 的分片下发；成功后标记 sent 并递归继续直到全部完成。
     * </p>
     */
    private synchronized void sendPackets(SendModel model) {
        // One pass picks the first unsent frame to write and counts how many frames are still
        // unsent. That count later decides whether this write is the last one.
        byte[] sendBytes = null;
        int packetCount = 0;
        Iterator<SendModel.Packet> packetIterator = model.packets.iterator();
        while (packetIterator.hasNext()) {
            SendModel.Packet packet = packetIterator.next();

            if (!packet.sent) {
                if (sendBytes == null) {
                    sendBytes = packet.bytes;
                }
                packetCount++;
            }
        }
        // When no frame is unsent, the model is already fully written and no callback is called.
        if (sendBytes == null) {
            LogUtils.e("BleDataSender", "sendBytes : 无数据");
            return;
        }
        final byte[] finalSendBytes = sendBytes;
        final int finalPacketCount = packetCount;
        // Only a fresh model moves to 10; resends of a model in a later state keep that state.
        if (0 == model.getState()) {
            model.setState(10);
        }
        BleWriteCallback writeCallback = new BleWriteCallback() {


            @Override
            public void onWriteSuccess(int current, int total, byte[] justWrite) {
                if (!model.bypassQueue) {
                    LogUtils.i("BleDataSender", "onWriteSuccess : " + ByteTools.hexBytes2String(justWrite));
                }
                // 上报发送结果
                byte[] messageType = new byte[1];
                byte[] serialNumber = new byte[2];
                // The analytics event takes the message type from byte 0 and the serial code from
                // bytes 4-5 of the frame just written.
                System.arraycopy(justWrite, 0, messageType, 0, 1);
                System.arraycopy(justWrite, 4, serialNumber, 0, 2);

                String stringType = "0x" + ByteTools.hexBytes2String(messageType);
                String stringSerial = "0x" + ByteTools.hexBytes2String(serialNumber);

                AnalyticsReporter.getInstance().postEvent(
                        "001014016",
                        new AnalyticsValue()
                                .put("vehicle_id", "")
                                .put("state", Integer.valueOf(1))
                                .put("error_code", "")
                                .put("message_id", stringType)
                                .put("serial_number", stringSerial)
                                .put("state", Integer.valueOf(1))
                                .put("error_code", "")
                );


                // Marks the frame by reference equality with the array chosen for this write, so
                // the right Packet is found even if two frames hold equal bytes.
                for (SendModel.Packet packet : model.packets) {
                    if (finalSendBytes == packet.bytes) {
                        packet.sent = true;
                        break;
                    }
                }

                // More than one unsent frame means this was not the last write, so the next frame
                // is sent and the method returns. The caller's callback therefore hears success
                // only once, after the final frame: with 3 frames the counts go 3, 2, 1, and only
                // the third success reaches writeCallback.
                if (finalPacketCount > 1) {
                    LogUtils.i("BleDataSender", "发送下一包数据，总包数量 = " + finalPacketCount);
                    sendPackets(model);
                    return;
                }
                if (null != model.writeCallback) {
                    model.writeCallback.onWriteSuccess(current, total, justWrite);

                    // 上报发送结果
                    byte[] messageType1 = new byte[1];
                    byte[] serialNumber1 = new byte[2];
                    // This second event, built from the chosen frame, is posted only when the
                    // caller supplied a callback.
                    System.arraycopy(finalSendBytes, 0, messageType1, 0, 1);
                    System.arraycopy(finalSendBytes, 4, serialNumber1, 0, 2);

                    String stringType1 = "0x" + ByteTools.hexBytes2String(messageType1);
                    String stringSerial1 = "0x" + ByteTools.hexBytes2String(serialNumber1);

                    AnalyticsReporter.getInstance().postEvent(
                            "001014016",
                            new AnalyticsValue()
                                    .put("vehicle_id", "")
                                    .put("state", Integer.valueOf(1))
                                    .put("error_code", "")
                                    .put("message_id", stringType1)
                                    .put("serial_number", stringSerial1)
                                    .put("state", Integer.valueOf(1))
                                    .put("error_code", "")
                    );
                }
            }

            @Override
            public void onWriteFailure(BleException exception) {
                LogUtils.e("BleDataSender", "onWriteFailure，exception = " + exception + "，write data =" + ByteTools.hexBytes2String(finalSendBytes));
                // 上报发送结果
                byte[] messageType = new byte[1];
                byte[] serialNumber = new byte[2];
                System.arraycopy(finalSendBytes, 0, messageType, 0, 1);
                System.arraycopy(finalSendBytes, 4, serialNumber, 0, 2);

                String stringType = "0x" + ByteTools.hexBytes2String(messageType);
                String stringSerial = "0x" + ByteTools.hexBytes2String(serialNumber);

                AnalyticsReporter.getInstance().postEvent(
                        "001014016",
                        new AnalyticsValue()
                                .put("vehicle_id", "")
                                .put("state", Integer.valueOf(0))
                                .put("error_code", exception != null ? Integer.valueOf(exception.getCode()) : "")
                                .put("message_id", stringType)
                                .put("serial_number", stringSerial)
                                .put("state", Integer.valueOf(0))
                                .put("error_code", exception == null ? "" : Integer.valueOf(exception.getCode()))
                );
                // A lost connection always reaches the caller's callback, whatever the model's
                // state.
                if (!BleManager.getInstance().isConnected(model.device)) {
                    if (null != model.writeCallback) {
                        model.writeCallback.onWriteFailure(exception);
                    }
                    return;
                }
                // A model that is not in pendingSends, which includes the UDP plaintext and 127 /
                // -128 kinds, is marked 50, and the caller is not told.
                if (!pendingSends.contains(model)) {
                    model.setState(50);
                    LogUtils.e("BleDataSender", "onReceivePack before fail : " + model);
                    return;
                }
                // State 30, set by ResponseHandler for result codes such as 4 and 6, holds back
                // the failure report; any other state passes the failure on.
                if (null != model.writeCallback && model.getState() != 30) {
                    model.writeCallback.onWriteFailure(exception);
                }
            }
        };
        // Each frame write, including every piece and every resend, refreshes the last send time
        // of protocols that implement IResendProtocol.
        if (IResendProtocol.class.isAssignableFrom(model.protocol.getClass())) {
            IResendProtocol protocol = (IResendProtocol) model.protocol;
            protocol.getResendManager().setLastSendTime(System.currentTimeMillis());
        }

        // The route is chosen per model: frames for a device go through the serial write queue,
        // and frames for a service go straight to the service.
        if (model.device != null) {
            enqueueWrite(model.device,
                    SDKConfigManager.getBleServiceUUID(),
                    SDKConfigManager.getBleCharacteristicWriteUUID(),
                    finalSendBytes, writeCallback);
        } else {
            sendData(model.service, finalSendBytes, writeCallback);
        }
    }

    /**
     * 加入写队列的同步方法
     */
    private synchronized void enqueueWrite(BleDevice bleDevice,
                                           String serviceUuid,
                                           String characteristicUuid,
                                           byte[] data,
                                           final BleWriteCallback callback) {
        // Holds this sender's lock while touching writeQueue, whose sending flag is a plain
        // boolean field.
        writeQueue.enqueue(bleDevice, serviceUuid, characteristicUuid, data, callback);
    }

    /**
     * 与 BLEService 交互的同步方法
     */
    private synchronized void sendData(BleService service,
                                       byte[] data, final BleWriteCallback callback) {
        // The service path does not use writeQueue; each frame and its callback are handed to
        // bleService directly.
        service.sendData(data, callback);
    }
}
