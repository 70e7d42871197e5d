/*
 * Rebuilds whole messages from BLE packets per vehicle and routes them. onReceivePack files each
 * packet under the vin plus the serial code at offset 4. Byte 1 marks the packet as a single
 * packet, the first of a split message, the last one, or one in between. onReceiveLogicPack strips
 * the 12 header bytes from each packet and joins the bodies behind the first packet's header. It
 * then dispatches on the message id in byte 0: push types go to their own processors. Any other
 * reply is matched by the serial at offset 6 to a pending request from BleDataSenderManager, whose
 * state is updated before parsing and then handed to BleHandler.
 */
package com.quariria.key.ble.logic;

import com.quariria.key.ble.bean.BleWholeProtocol;
import com.quariria.key.ble.bean.recv.BleDebugInfoResponse;
import com.quariria.key.ble.bean.recv.BleInnerCalibrateResultResponse;
import com.quariria.key.ble.bean.recv.BlePKIInnerCalibrateResultResponse;
import com.quariria.key.ble.bean.recv.BleStbAuthInfoResponse;
import com.quariria.key.ble.bean.recv.BleVehicleInfoResponse;
import com.quariria.key.ble.bean.recv.BleVehicleParkInfoResponse;
import com.quariria.key.ble.bean.recv.BleVehicleUDPCiphertextResponse;
import com.quariria.key.ble.logic.processor.BleDebugInfoProcessor;
import com.quariria.key.ble.logic.processor.BleVehicleInfoProcessor;
import com.quariria.key.ble.logic.processor.BleVehicleUdpCiphertextProcessor;
import com.quariria.key.business.command.ProtocolHelper;
import com.quariria.key.business.command.annotation.CommandProtocol;
import com.quariria.key.business.connect.ConnectTool;
import com.quariria.key.business.connect.VehicleConnectManager;
import com.quariria.key.components.dependence.error.BleException;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.config.SDKConfigManager;
import com.quariria.key.exception.QuaririaException;
import com.quariria.key.multi.business.slave.SlaveBusinessManager;
import com.quariria.key.park.internal.ble.ParkingBleManager;
import com.quariria.key.protocol.BleDataSenderManager;
import com.quariria.key.tools.ByteTools;

import java.util.HashMap;

public class BleDataReceiver {
    private static final String TAG = "BleDataReceiver";
    /**
     * Model of the message the current packet belongs to; it is reassigned on every packet and
     * shared through the synchronized onReceivePack.
     */
    private BleReceiveModel nowReceiveModel;

    /**
     * Partial messages keyed as vin + "_" + serial, e.g. "V1_5"; a generic reply's entry is
     * removed in the finally block of onReceiveLogicPack.
     */
    private HashMap<String, BleReceiveModel> allReceivePack = new HashMap<>();

    /**
     * Compared against the id of the sent command, not the received one, in updateSendModelState.
     */
    private byte VEHICLE_MSG_ID = 0x04;

    // 当车机收到这个Id后后面还会有一条，必须两个结果都收到才能继续
    private final byte[] MSG_ID_NEED_MULTIPLE_ANSWER = {VEHICLE_MSG_ID};

    public BleDataReceiver() {

    }

    /**
     * Drops every partly assembled message so packets from an earlier session are never joined
     * with new ones.
     */
    public void init() {
        allReceivePack.clear();
        nowReceiveModel = null;
    }

    /**
     * Any exception from parsing, such as a length error or a packet too short for its headers, is
     * caught and logged here, so the BLE callback thread never sees it.
     */
    public synchronized void onReceivePack(byte[] packageByte, String vin) {
        LogUtils.v(TAG, vin + " receive data : " + ByteTools.hexBytes2String(packageByte));
        try {
            readPackData(packageByte, vin);
        } catch(Exception exception){
            LogUtils.e(TAG, "接受数据时发生异常：" + exception.getCause());
        }
    }

    private void readPackData(byte[] packDataByte, String vin) throws Exception {
        // Null input or more than 3000 bytes is rejected with an exception before any state
        // changes.
        if(null != packDataByte && packDataByte.length <= 3000) {
            // 判断是否已经有存储该流水号的接受数据
            short msgSerialCode = ByteTools.getShort(packDataByte, 4);
            // Packets from different vehicles with the same serial stay apart because the vin is
            // part of the key.
            BleReceiveModel preReceiveModel = allReceivePack.get(vin + "_" + msgSerialCode);
            if(null != preReceiveModel) {
                nowReceiveModel = preReceiveModel;
            } else {
                nowReceiveModel = new BleReceiveModel();
                nowReceiveModel.vin = vin;
                nowReceiveModel.msgSerialCode = msgSerialCode;
                allReceivePack.put(vin + "_" + msgSerialCode, nowReceiveModel);
            }

            // Byte 1 read unsigned (0..255). 161 means one complete packet; above 240 starts a
            // split message; 1 ends it; any other value is a middle packet. Example: 242, then 2,
            // then 1 resets the list, appends, then appends and assembles.
            short msgUnicode = (short) (packDataByte[1] & 0xFF);
            short packBodyLen = ByteTools.getShort(packDataByte, 2);
            // Only a single packet is checked against its body length, which excludes the 6-byte
            // packet header; e.g. a 20-byte packet must declare 14.
            short dataLen = (short) (packDataByte.length - 6);
            if(161 == msgUnicode) {
                if(packBodyLen != dataLen) {
                    throw new QuaririaException("报文长度有误！！！");
                }
                nowReceiveModel.allLen = packBodyLen;
                // Clearing drops leftover packets of an earlier message under the same key.
                nowReceiveModel.dataList.clear();
                nowReceiveModel.dataList.add(packDataByte);
                // 表示一个完整的数据包
                onReceiveLogicPack(vin, nowReceiveModel);
            } else {
                // 分包数据
                if(msgUnicode > 240) {
                    // A first packet also resets the list, so a split message restarts cleanly
                    // after an unfinished one.
                    nowReceiveModel.allLen = packBodyLen;
                    nowReceiveModel.dataList.clear();
                    nowReceiveModel.dataList.add(packDataByte);
                } else if(msgUnicode == 1) {
                    nowReceiveModel.dataList.add(packDataByte);
                    LogUtils.i(TAG, "----所有包接收完成，开始处理-----" + msgUnicode);
                    onReceiveLogicPack(vin, nowReceiveModel);
                } else {
                    nowReceiveModel.dataList.add(packDataByte);
                    LogUtils.i(TAG, "----等待下一包数据-----" + msgUnicode);
                }
            }
        } else {
            throw new QuaririaException("数据长度为空或者太长(>3000)");
        }
    }

    private void onReceiveLogicPack(String vin, BleReceiveModel receiveData) {
        int HEADER_LENGTH = 6;
        int BODY_HEADER_LENGTH = 6;

        int bodyByteLen = 0;
        for (byte[] dataByte : receiveData.dataList) {
            // Each packet gives its length minus 12 header bytes, and 12 are added back once.
            // Example: packets of 30 and 20 bytes give 18 + 8 + 12 = 38 bytes, with bodies copied
            // from index 12 on. A packet shorter than 12 bytes makes a negative length and throws.
            bodyByteLen += dataByte.length - HEADER_LENGTH - BODY_HEADER_LENGTH;
        }
        bodyByteLen += HEADER_LENGTH + BODY_HEADER_LENGTH;
        byte[] allReceiveByte = new byte[bodyByteLen];
        int index = HEADER_LENGTH + BODY_HEADER_LENGTH;
        for (byte[] dataByte : receiveData.dataList) {
            System.arraycopy(dataByte, HEADER_LENGTH + BODY_HEADER_LENGTH, allReceiveByte,
                    index, dataByte.length - (HEADER_LENGTH + BODY_HEADER_LENGTH));
            index += dataByte.length - (HEADER_LENGTH + BODY_HEADER_LENGTH);
        }

        // 为了兼容第一个包没有protoContent
        System.arraycopy(receiveData.dataList.get(0), 0,
                allReceiveByte, 0, (HEADER_LENGTH + BODY_HEADER_LENGTH));

        // 车辆信息与debug信息等使用特定处理
        byte messageId = allReceiveByte[0];
        // The first matching id wins, and each id comes from ProtocolHelper for the current GATT
        // version. These push messages are not matched to a request, and returning here skips the
        // map removal in the finally block below.
        if(isVehicleInfoMessageId(messageId)) {
            onReceiveVehicleInfoPack(allReceiveByte, receiveData.vin);
            return;
        }
        if(isDebugInfoMessageId(messageId)) {
            onReceiveDebugInfoPack(allReceiveByte, receiveData.vin);
            return;
        }
        if(isInnerCalibrateMessageId(messageId)) {
            onReceiveInnerCalibrateInfoPack(allReceiveByte, receiveData.vin);
            return;
        }
        if(isVehicleUDPClearrtextMessageId(messageId)) {
            onReceiveUDPClearTetVehicleInfo(allReceiveByte, receiveData.vin);
            return;
        }
        if(isVehicleUDPCiphertextMessageId(messageId)) {
            onReceiveVehicleUDPCiphertext(allReceiveByte, receiveData.vin);
            return;
        }
        if(isVehicleChallengeMessageId(messageId)) {
            onReceiveVehicleChallengeInfo(allReceiveByte, receiveData.vin);
            return;
        }
        if(isStbAuthMessageId(messageId)) {
            onReceiveStbAuthInfo(allReceiveByte, receiveData.vin);
            return;
        }

        BleWholeProtocol receiveWholeProto = new BleWholeProtocol();
        BleSendModel sendModel = null;
        boolean isParseErr = false;
        try {
            // The two bytes at offset 6, from the first packet's copied body header, name the
            // serial of the request to look up for this vin.
            short receiveSerialCode = ByteTools.getShort(allReceiveByte, 6);
            sendModel = BleDataSenderManager.getInstance().get(vin).getSendModel(receiveSerialCode);

            // Returning here still runs the finally block, which logs the miss and removes the map
            // entry.
            if(null == sendModel) {
                LogUtils.e(TAG, "未找到发送结构体，当前数据不做解析");
                return;
            }
            // 先更新，然后再解析
            updateSendModelState(sendModel);
            receiveWholeProto.byte2proto(allReceiveByte, sendModel.clsReceive, receiveData.vin);
        } catch(BleException exception) {
            isParseErr = true;
            LogUtils.e(this,  new Throwable("解析数据包时发生异常：", exception.getCause()));
            if(null != sendModel.receiver){
                sendModel.receiver.onFail(exception);
            }
        } finally {
            // A clean parse goes to handlerWholeProto. After a parse error the receiver's onFail
            // has already run, and handlerBaseReceiveException is called as well.
            if(null != sendModel) {
                LogUtils.v(TAG, "完整数据链:\n" + sendModel.getDescription() + "\n" + receiveWholeProto);
                if(!isParseErr) {
                    BleHandler.getInstance().handlerWholeProto(vin, receiveWholeProto, sendModel);
                } else {
                    LogUtils.e(TAG, "解析失败，不处理 " + receiveData);
                    BleHandler.getInstance().handlerBaseReceiveException(receiveWholeProto, sendModel);
                }
            } else {
                LogUtils.e(TAG, "找不到发送结构体 ： " + receiveWholeProto);
            }
            // 移除已经收完或者解析完的数据
            allReceivePack.remove(receiveData.vin + "_" + receiveData.msgSerialCode);
        }
    }

    private void updateSendModelState(BleSendModel sendModel) {
        if(null == sendModel || null == sendModel.proto) {
            return;
        }
        CommandProtocol annotation  = sendModel.proto.getClass().getAnnotation(CommandProtocol.class);
        byte sendMsgId = 0;
        if(null != annotation) {
            sendMsgId = ProtocolHelper.getMessageId(annotation, SDKConfigManager.getGattVersion());
        }
        // 需要多次应答的消息不更改到接收完成状态
        boolean isCommand = isMultipleAnswerMessageId(sendMsgId);
        if(isCommand) {
            sendModel.updateState(30);
        } else {
            sendModel.updateState(40);
        }
    }

    /**
     * A new processor is created per message; a parse error is only logged and the message is
     * dropped.
     */
    private void onReceiveVehicleInfoPack(byte[] packData, String vin) {
        BleWholeProtocol vehicleInfoWholeProto = new BleWholeProtocol();
        try {
            vehicleInfoWholeProto.byte2proto(packData, BleVehicleInfoResponse.class, vin);
            BleVehicleInfoProcessor vehicleInfoProcessor = new BleVehicleInfoProcessor();
            vehicleInfoProcessor.handlerVehicleInfoProto(vin, vehicleInfoWholeProto);
        } catch (BleException e) {
            LogUtils.e(TAG, "parse vehicle info error..." + e);
        }
    }

    private void onReceiveDebugInfoPack(byte[] packData, String vin) {
        BleWholeProtocol debugInfoWholeProto = new BleWholeProtocol();
        try {
            debugInfoWholeProto.byte2proto(packData, BleDebugInfoResponse.class, vin);
            BleDebugInfoProcessor.handlerDebugProto(vin, debugInfoWholeProto);
        } catch (BleException e) {
            LogUtils.e(TAG, "onReceiveDebugInfoPack error : " + e);
        }
    }

    /**
     * The response class depends on whether the vehicle's connection property is PKI, so a
     * connection for this vin must exist. Both kinds go to the debug processor.
     */
    private void onReceiveInnerCalibrateInfoPack(byte[] packData, String vin){
        BleWholeProtocol calibrateInfoWholeProto = new BleWholeProtocol();
        try {
            // 兼容子密钥
            Class cls = ConnectTool.isPKI(VehicleConnectManager.getInstance().get(vin).getVehicleProperty())?
                    BlePKIInnerCalibrateResultResponse.class : BleInnerCalibrateResultResponse.class;
            calibrateInfoWholeProto.byte2proto(packData, cls, vin);
            BleDebugInfoProcessor.handlerDebugProto(vin, calibrateInfoWholeProto);
        } catch (BleException e) {
            LogUtils.e(TAG, "onReceiveInnerCalibrateInfoPack error : " + e.toString());
        }
    }

    /**
     * The connection gets the bytes after the 6-byte header before parsing. The parsed object
     * itself is not passed on; ParkingBleManager receives the full rebuilt message. A parse error
     * skips only the ParkingBleManager step.
     */
    private void onReceiveUDPClearTetVehicleInfo(byte[] vehicleInfo, String vin) {
        BleWholeProtocol parkInfoWholeProto = new BleWholeProtocol();
        try {
            byte[] value = new byte[vehicleInfo.length - 6];
            System.arraycopy(vehicleInfo, 6, value, 0, value.length);
            VehicleConnectManager.getInstance().get(vin).onVehiclePilotedParkingInfoUpdated(vin, value);
            parkInfoWholeProto.byte2proto(vehicleInfo, BleVehicleParkInfoResponse.class, vin);
            ParkingBleManager.getInstance().onDataReceive(vin, vehicleInfo);
        } catch (BleException e) {
            e.printStackTrace();
        }
    }

    /**
     * The parsed auth info goes to the slave business object for this vin.
     */
    private void onReceiveStbAuthInfo(byte[] packData, String vin){
        BleWholeProtocol stbAuthInfoWholeProto = new BleWholeProtocol();
        try {
            stbAuthInfoWholeProto.byte2proto(packData, BleStbAuthInfoResponse.class, vin);
            SlaveBusinessManager.getInstance().get(vin).onReceiveAuthInfo(stbAuthInfoWholeProto);
        } catch (BleException e) {
            LogUtils.e(this, "onReceiveInnerCalibrateInfoPack error : " + e.toString());
        }
    }

    /**
     * Challenge data is passed on raw, with no parsing here.
     */
    private void onReceiveVehicleChallengeInfo(byte[] challengeInfo, String vin) {
        ParkingBleManager.getInstance().onDataReceive(vin, challengeInfo);
    }

    /**
     * A new processor is created for each message; a parse error only prints a stack trace.
     */
    private void onReceiveVehicleUDPCiphertext(byte[] udpData, String vin) {
        BleWholeProtocol wholeProtocol = new BleWholeProtocol();
        try {
            wholeProtocol.byte2proto(udpData, BleVehicleUDPCiphertextResponse.class, vin);
            BleVehicleUdpCiphertextProcessor vehicleInfoProcessor = new BleVehicleUdpCiphertextProcessor();
            vehicleInfoProcessor.handlerProto(vin, wholeProtocol);
        } catch (BleException e) {
            e.printStackTrace();
        }
    }

    /**
     * Linear scan; true only for ids listed in MSG_ID_NEED_MULTIPLE_ANSWER.
     */
    private boolean isMultipleAnswerMessageId(byte messageId){
        for(byte itemMessageId : MSG_ID_NEED_MULTIPLE_ANSWER) {
            if(itemMessageId == messageId) {
                return true;
            }
        }
        return false;
    }

    /**
     * Each of these checks asks ProtocolHelper for the id under the current GATT version, so the
     * same byte can mean different messages in different versions.
     */
    private boolean isVehicleInfoMessageId(byte messageId){
        return ProtocolHelper.getVehicleInfoMessageId(SDKConfigManager.getGattVersion()) == messageId;
    }

    private boolean isInnerCalibrateMessageId(byte messageId){
        return ProtocolHelper.getInnerCalibrateResultMessageId(SDKConfigManager.getGattVersion()) == messageId;
    }

    private boolean isDebugInfoMessageId(byte messageId) {
        return ProtocolHelper.getDebugInfoMessageId(SDKConfigManager.getGattVersion()) == messageId;
    }

    private boolean isVehicleUDPClearrtextMessageId(byte messageId) {
        return ProtocolHelper.getVehicleParkInfoMessageId(SDKConfigManager.getGattVersion()) == messageId;
    }

    private boolean isVehicleUDPCiphertextMessageId(byte messageId) {
        return ProtocolHelper.getVehicleUDPCiphertextMessageId(SDKConfigManager.getGattVersion()) == messageId;
    }

    private boolean isVehicleChallengeMessageId(byte messageId) {
        return ProtocolHelper.getVehicleChallengeInfoMessageId(SDKConfigManager.getGattVersion()) == messageId;
    }

    private boolean isStbAuthMessageId(byte messageId){
        return ProtocolHelper.getStbAuthInfoMessageId(SDKConfigManager.getGattVersion()) == messageId;
    }
}
