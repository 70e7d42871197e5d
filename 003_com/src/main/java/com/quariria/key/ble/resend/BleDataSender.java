/*
 * Turns protocol objects into one or more framed packets, writes them one at a time over BLE, and
 * tracks the requests that expect a reply. doSend reads the ProtocolMessage annotation to get the
 * send and reply message ids, builds a SendModel, splits the body into packets no larger than
 * maxPayloadSize, and starts sendNextPacket. Each write callback marks its packet sent and chains
 * the next write. Requests that expect a reply stay in pendingRequests, and a delayed handler
 * message (4112) hands this sender to a ResendScheduler. Writes for a BleCommand go through
 * BleSendQueue, and writes for a BleService go straight to that service.
 */
package com.quariria.key.ble.resend;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.quariria.ares.AnalyticsValue;
import com.quariria.key.ble.bean.BleWholeProtocol;
import com.quariria.key.ble.bean.IBaseProtocol;
import com.quariria.key.ble.bean.IResendProtocol;
import com.quariria.key.ble.bean.recv.BleBaseResponse;
import com.quariria.key.ble.bean.send.BleUDPPlaintextRequest;
import com.quariria.key.ble.task.DebugInfoTask;
import com.quariria.key.business.customdata.annotation.ProtocolMessage;
import com.quariria.key.components.dependence.ble.gatt.BleGattManager;
import com.quariria.key.components.dependence.ble.gatt.callback.BleWriteCallback;
import com.quariria.key.components.dependence.ble.gatt.exception.WriteError;
import com.quariria.key.components.dependence.ble.gatt.exception.WriteFailure;
import com.quariria.key.components.dependence.ble.gatt.command.BleCommand;
import com.quariria.key.components.dependence.error.ErrorMessages;
import com.quariria.key.components.dependence.analytics.report.AnalyticsReporter;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.config.SDKConfigManager;
import com.quariria.key.factory.BleSessionFactory;
import com.quariria.key.multi.business.core.BleService;
import com.quariria.key.tools.ByteTools;

import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;

public final class BleDataSender {
    private BleSendQueue queue = new BleSendQueue();
    /**
     * Largest body per packet is the configured MTU less 9 bytes, so an MTU of 185 gives 176.
     * Because the field is static, it is computed once when the class loads.
     */
    private static int maxPayloadSize = SDKConfigManager.getMTUSize() - 3 - 6;
    /**
     * Holds requests awaiting a reply; copy-on-write, so index loops and for-each loops see a
     * stable snapshot while other calls add or clear entries.
     */
    private CopyOnWriteArrayList<SendModel> pendingRequests = new CopyOnWriteArrayList<>();
    /**
     * Holds the last serial handed out; nextSerial keeps it within 1..Short.MAX_VALUE, and the
     * later packets of a split message read it directly.
     */
    private short serialNumber = 0;//包序号
    /**
     * The handler uses the looper of the thread that created this sender; each 4112 message builds
     * a fresh ResendScheduler and passes this sender to it.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 4112:
                    ResendScheduler scheduler = new ResendScheduler(handler);
                    scheduler.processQueue(BleDataSender.this);
                    break;
                default:
                    break;
            }
            return false;
        }
    });

    /**
     * Returns the live list, not a copy, so changes made through it affect this sender.
     */
    final CopyOnWriteArrayList<SendModel> getPendingRequests() {
        return pendingRequests;
    }

    /**
     * Scans linearly and matches the serial carried by each request's first packet, which the
     * later packets of a split message share. Returns null when no pending request matches.
     */
    final SendModel findRequestBySerial(short originSerialCode) {
        for (int i = 0; i < pendingRequests.size(); i++) {
            SendModel model = pendingRequests.get(i);
            if (model.packets.get(0).protocol.getMsgSerialCode() == originSerialCode) {
                return model;
            }
        }
        return null;
    }

    /**
     * Resets the shared last-response value, closes the session registered for vin, drops queued
     * writes and forgets pending requests; the serial counter is left as it is.
     */
    public synchronized void release(String vin) {
        BleBaseResponse.lastRes = BleBaseResponse.DEFAULT_RES;
        ((BleSession) BleSessionFactory.getInstance().get(vin)).close();
        queue.reset();
        pendingRequests.clear();
    }

    /**
     * Cancels any scheduled resend pass and forgets pending requests, then seeds the serial with a
     * random value in 0..32766 so that serials after destroy do not restart from 1; the write
     * queue is not reset here.
     */
    public void destroy() {
        LogUtils.i(BleDataSender.class.getSimpleName(), "BleDataSender will destroy");
        handler.removeMessages(4112);
        pendingRequests.clear();
        serialNumber = (short) new Random().nextInt(Short.MAX_VALUE);
    }

    /**
     * Wraps before incrementing: a value at Short.MAX_VALUE or below zero restarts at 0, so the
     * result is always 1..32767. For example, 32767 yields 1 and 5 yields 6.
     */
    private short nextSerial() {
        if (serialNumber >= Short.MAX_VALUE || serialNumber < 0) {
            serialNumber = 0;
        }
        return ++serialNumber;
    }

    /**
     * Both entry points lead into doSend with exactly one of target and bleService non-null, and
     * that choice later decides whether sendNextPacket queues the write or hands it to the
     * service.
     */
    public synchronized boolean sendToService(BleService bleService, IBaseProtocol proto, BleWriteCallback callback
            , BleProtocolListener listener) {
        return doSend(null, bleService, proto, callback, listener);
    }

    public synchronized boolean sendToDevice(BleCommand target, IBaseProtocol proto, BleWriteCallback callback
            , BleProtocolListener listener) {
        return doSend(target, null, proto, callback, listener);
    }


    /**
     * Returns false, after reporting through callback, when proto is null, lacks an annotation, or
     * throws while being framed. True means only that the first packet was handed off, not that it
     * was delivered.
     */
    private synchronized boolean doSend(BleCommand target, BleService bleService, IBaseProtocol proto, BleWriteCallback callback
            , BleProtocolListener listener) {

        if (proto == null) {
            LogUtils.e("BleDataSender", "send proto is null");
            notifyFailure("发送的协议包为空", callback);
            return false;
        }

        try {
            ProtocolMessage sendAnnotation = proto.getClass().getAnnotation(ProtocolMessage.class);
            if (sendAnnotation == null) {
                notifyFailure("发送的数据没有协议注解", callback);
                return false;
            }

            // The message id is resolved for the configured GATT version.
            byte sendMsgId = DebugInfoTask.lookupValue(sendAnnotation, SDKConfigManager.getGattVersion());

            Class<?> responseProto = sendAnnotation.protocol();
            byte responseMsgId = 0;
            ProtocolMessage udpAnnotation = BleUDPPlaintextRequest.class.getAnnotation(ProtocolMessage.class);
            // Compares against the UDP plaintext request's id; if that class carries no
            // annotation, the comparison is against 0.
            boolean isUDP = sendMsgId == (udpAnnotation == null ? (byte) 0
                    : DebugInfoTask.lookupValue(udpAnnotation, SDKConfigManager.getGattVersion()));

            // Ids 0x7F and 0x80 are handled like UDP: no reply annotation is required and
            // responseType stays 0.
            boolean isSUICI = sendMsgId == 0x7F || sendMsgId == (byte) 0x80;

            if (!isUDP && !isSUICI) {
                ProtocolMessage responseAnnotation = responseProto.getAnnotation(ProtocolMessage.class);
                if (responseAnnotation == null) {
                    notifyFailure("发送的数据没有响应报文的协议注解", callback);
                    return false;
                }
                responseMsgId = DebugInfoTask.lookupValue(responseAnnotation, SDKConfigManager.getGattVersion());
            }

            SendModel request = new SendModel();
            request.responseClass = responseProto;
            request.command = target;
            request.service = bleService;
            request.listener = listener;
            request.writeCallback = callback;
            request.protocol = proto;
            request.responseType = responseMsgId;
            // Quiet requests skip body logging and are never added to pendingRequests, so they are
            // never matched to a reply or resent.
            request.quiet = isUDP || isSUICI;
            // Status 0 marks a request not yet written; sendNextPacket moves it to 10 on the first
            // write.
            request.setStatus(0);

            BleWholeProtocol wholeProtocol = new BleWholeProtocol();
            wholeProtocol.setProto(request.protocol, SDKConfigManager.getGattVersion());
            final byte[] messageBody = wholeProtocol.getMessageBody();
            if (!request.quiet) {
                LogUtils.v("BleDataSender", "需要发送报文体： " + ByteTools.hexBytes2String(messageBody));
            }

            // A body that fits is framed once with a fresh serial; anything larger is split.
            if (messageBody.length <= maxPayloadSize) {
                byte[] sendData = wholeProtocol.proto2byte(nextSerial());
                SendModel.Packet pack = new SendModel.Packet(wholeProtocol, sendData);
                request.packets.add(pack);
            } else {
                //计算多包数目
                int totalLength = messageBody.length;
                // Ceiling division: a 400-byte body with a 176-byte limit gives two full packets
                // and one partial, so three packets of 176, 176 and 48 bytes.
                int packSize = (0 == totalLength % maxPayloadSize ? totalLength / maxPayloadSize : totalLength / maxPayloadSize + 1);

                for (int i = 0; i < packSize; i++) {
                    int len = i == packSize - 1 ? totalLength - i * maxPayloadSize : maxPayloadSize;
                    byte[] currentPackBodyBytes = new byte[len];
                    System.arraycopy(messageBody, i * maxPayloadSize, currentPackBodyBytes, 0, len);

                    BleWholeProtocol proto2 = new BleWholeProtocol();
                    proto2.setMsgId(wholeProtocol.getMsgId());

                    if (i == 0) {
                        // The first packet carries packSize minus 0x10 and later ones count down
                        // as packSize - i. With three packets the bytes are (byte) -13, then 2,
                        // then 1.
                        proto2.setMsgUnicode((byte) (packSize - 0x10));
                    } else {
                        proto2.setMsgUnicode((byte) (packSize - i));
                    }

                    proto2.setProto(request.protocol);
                    proto2.setMessageBody(currentPackBodyBytes);
                    byte[] sendData;

                    if (i == 0) {
                        // Only the first packet takes a new serial and the whole body length;
                        // later packets reuse that serial with length -1, so every part of one
                        // message shares a serial.
                        sendData = proto2.proto2byte(nextSerial(), (short) totalLength);
                    } else {
                        sendData = proto2.proto2byte(serialNumber, (short) -1);
                    }

                    SendModel.Packet pack = new SendModel.Packet(proto2, sendData);
                    request.packets.add(pack);
                }
            }

            if (!isUDP && !isSUICI) {
                // Only one 4112 message waits at a time; the check avoids stacking a second 500 ms
                // pass when one is already scheduled.
                pendingRequests.add(request);
                if (!handler.hasMessages(4112))
                    handler.sendEmptyMessageDelayed(4112, 500);
            }

            if (request.packets.size() > 0) {
                sendNextPacket(request);
            }
        } catch (Exception e) {
            // Any exception during annotation lookup, framing or the first hand-off is reported as
            // failure code 202 with a fixed message.
            Throwable t = new Throwable("发送数据时发生异常", e);
            LogUtils.e("BleDataSender", t);
            notifyFailure("发送数据时发生异常", callback);
            return false;
        }

        return true;
    }

    /**
     * Does nothing without a callback; otherwise reports code 202, using msg as the description
     * when it is non-empty and the default 202 description when it is not.
     */
    private static void notifyFailure(String msg, BleWriteCallback callback) {
        if (callback == null) return;
        WriteError error = new WriteFailure(202
                , ErrorMessages.getErrorDescription(202));
        if (!TextUtils.isEmpty(msg)) {
            error.setDescription(msg);
        }
        callback.onWriteFailure(error);
    }

    /**
     * Clears every sent flag and restarts from the first packet, so a split message is resent in
     * full rather than from the packet that failed.
     */
    final void resend(final SendModel model) {
        for (SendModel.Packet p : model.packets) {
            p.sent = false;
        }
        sendNextPacket(model);
    }

    /**
     * Each call writes only the first unsent packet and counts how many remain, including that
     * one. The write callback re-enters this method while more remain, so packets go out strictly
     * one after another.
     */
    private synchronized void sendNextPacket(final SendModel model) {

        byte[] writeData = null;
        int pendCount = 0;
        for (SendModel.Packet p : model.packets) {
            if (p.sent) continue;

            if (writeData == null) {
                writeData = p.data;
            }

            pendCount += 1;
        }

        // If nothing is unsent, the method logs and stops without changing the status.
        if (writeData == null) {
            LogUtils.e("BleDataSender", "sendBytes : " + "无数据");
            return;
        }

        // Only the first write moves the status from 0 to 10; resends and later packets keep
        // whatever status responses have set.
        if (0 == model.getStatus()) model.setStatus(10);

        final byte[] justWriteData = writeData;

        // Captured per write: with three unsent packets, the first success sees 3 and sends again,
        // and the third sees 1 and reports to the caller.
        final int totalRestPack = pendCount;

        BleWriteCallback callback = new BleWriteCallback() {
            @Override
            public void onWriteSuccess(int target, int index, byte[] justWrite) {
                if (!model.quiet)
                    LogUtils.i("BleDataSender", "onWriteSuccess : " + ByteTools.hexBytes2String(justWrite));

                reportSendStatus(justWrite, 1, null);

                for (SendModel.Packet p : model.packets) {
                    // Matches by array identity, not content, so only the packet whose buffer was
                    // just written is marked.
                    if (justWriteData == p.data) { //mark sent
                        p.sent = true;
                        break;
                    }
                }

                if (totalRestPack > 1) {
                    LogUtils.i("BleDataSender", "发送下一包数据，总包数量 = " + totalRestPack);
                    sendNextPacket(model);
                    return;
                }

                // The caller hears of success once, after the last packet of the message.
                if (null != model.writeCallback) {
                    model.writeCallback.onWriteSuccess(target, index, justWrite);
                    reportSendStatus(justWriteData, 1, null);
                }
            }

            @Override
            public void onWriteFailure(WriteError failure) {
                LogUtils.e("BleDataSender", "onWriteFailure，exception = " + failure
                        + "，write data =" + ByteTools.hexBytes2String(justWriteData));

                reportSendStatus(justWriteData, 0, failure);
                // If the link is down, the caller is told at once, whatever the request's status.
                if (!BleGattManager.getInstance().isConnected(model.command)) {
                    if (null != model.writeCallback) {
                        model.writeCallback.onWriteFailure(failure);
                    }
                    return;
                }

                // A request already removed from pendingRequests is marked 50 and the caller is
                // not notified.
                if (!pendingRequests.contains(model)) {
                    model.setStatus(50);//send fail
                    LogUtils.e("BleDataSender", "onReceivePack before fail : " + model);
                    return;
                }

                // ProtocolResponseHandler sets status 30 for results 4, 6 and 0x5A; a write
                // failure after such a reply is not passed to the caller.
                if (null != model.writeCallback && model.getStatus() != 30) {
                    model.writeCallback.onWriteFailure(failure);
                }
            }
        };

        // Stamps the send time before every write of a resendable protocol, including each later
        // packet and each resend.
        if (IResendProtocol.class.isAssignableFrom(model.protocol.getClass())) {
            //update last send time
            ((IResendProtocol) model.protocol).getResendManager().setLastSendTime(System.currentTimeMillis());
        }


        // Writes for a BleCommand go through the shared BleSendQueue, which keeps one write in
        // flight; service writes go straight to BleService.sendData.
        if (null != model.command) {
            enqueueWrite(model.command, SDKConfigManager.getBleServiceUUID(),
                    SDKConfigManager.getBleCharacteristicWriteUUID(),
                    writeData, callback);
        } else {
            writeData(model.service, writeData, callback);
        }
    }

    private synchronized void enqueueWrite(BleCommand target, String serviceUuid, String characteristicUuid, byte[] writeData, BleWriteCallback callback) {
        queue.enqueue(target, serviceUuid, characteristicUuid, writeData, callback);
    }

    private synchronized void writeData(BleService bleService, byte[] writeData, BleWriteCallback callback) {
        bleService.sendData(writeData, callback);
    }

    // reports message id (first byte) and serial number (bytes 4-5) of a written packet
    private static void reportSendStatus(byte[] data, int state, WriteError failure) {
        // Both values are sent as 0x-prefixed hex strings. vehicle_id is always empty, and
        // error_code is empty on success.
        String vehicleId = "";
        String message_id;
        String sequence_num;
        byte[] pktdata = new byte[1];
        byte[] pktSn = new byte[2];
        System.arraycopy(data, 0, pktdata, 0, 1);
        System.arraycopy(data, 4, pktSn, 0, 2);
        message_id = "0x" + ByteTools.hexBytes2String(pktdata);
        sequence_num = "0x" + ByteTools.hexBytes2String(pktSn);
        AnalyticsReporter.getInstance().report("001014016", new AnalyticsValue()
                .put("vehicle_id", vehicleId)
                .put("state", Integer.valueOf(state))
                .put("error_code", failure != null ? Integer.valueOf(failure.getCode()) : "")
                .put("message_id", message_id)
                .put("serial_number", sequence_num)
                .put("state", Integer.valueOf(state))
                .put("error_code", failure == null ? "" : Integer.valueOf(failure.getCode())));
    }
}
