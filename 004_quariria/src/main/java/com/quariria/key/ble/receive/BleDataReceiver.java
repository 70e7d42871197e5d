/*
 * Reassembles framed BLE packets from each device into whole messages and routes each message by
 * its leading type byte. onReceive keeps per-device maps of partial messages keyed by the serial
 * at offset 4, checks each packet's position byte and length fields, and calls dispatchMessage
 * once a message is complete. dispatchMessage joins the packet bodies behind the first packet's
 * 12-byte header. It then tries a fixed series of response types, each resolved for the current
 * GATT version, and passes a match to its handler. A message of none of these types is matched to
 * a sent request by serial code and handed to ResponseHandler.
 */
package com.quariria.key.ble.receive;

import com.quariria.key.ble.bean.BleWholeProtocol;
import com.quariria.key.ble.bean.recv.BleDebugInfoResponse;
import com.quariria.key.ble.bean.recv.BleInnerCalibrateResultResponse;
import com.quariria.key.ble.bean.recv.BlePKIInnerCalibrateResultResponse;
import com.quariria.key.ble.bean.recv.BleStbAuthInfoResponse;
import com.quariria.key.ble.bean.recv.BleVehicleChallengeInfoResponse;
import com.quariria.key.ble.bean.recv.BleVehicleInfoResponse;
import com.quariria.key.ble.bean.recv.BleVehicleParkInfoResponse;
import com.quariria.key.ble.bean.recv.BleVehicleUDPCiphertextResponse;
import com.quariria.key.ble.receive.handler.DebugInfoHandler;
import com.quariria.key.ble.receive.handler.UdpCiphertextHandler;
import com.quariria.key.ble.receive.handler.VehicleInfoHandler;
import com.quariria.key.ble.worker.PacketTask;
import com.quariria.key.business.VehicleConnector;
import com.quariria.key.business.sender.annotation.ProtocolBinding;
import com.quariria.key.business.bean.QuaririaVehicleProperty;
import com.quariria.key.business.registry.BusinessRegistryE;
import com.quariria.key.components.dependence.ble.error.BleError;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.config.SDKConfigManager;
import com.quariria.key.exception.QuaririaException;
import com.quariria.key.device.BleDeviceRegistry;
import com.quariria.key.multi.business.slave.SlaveBusinessManager;
import com.quariria.key.tools.ByteTools;

import java.util.HashMap;

public final class BleDataReceiver {

    private static final String TAG = "BleDataReceiver";

    /**
     * Holds unfinished multi-packet messages of the device being handled, one per serial. An entry
     * is removed once its message is dispatched or fails a length check.
     */
    private HashMap<Short, ReceiveBuffer> sessions = new HashMap<>();

    /**
     * Session maps per device id, so equal serials from different devices stay apart.
     */
    private final HashMap<String, HashMap<Short, ReceiveBuffer>> deviceSessions = new HashMap<>();

    /**
     * Session the latest packet was filed under; reset clears it.
     */
    private ReceiveBuffer currentSession;

    private byte defaultCode = (byte) 0x04;

    /**
     * A matched request whose target code is in this list is set to state 30, and any other code
     * sets 40; the list holds only defaultCode.
     */
    private final byte[] codeList = {defaultCode};


    /**
     * Drops every partial message for all devices. Because sessions points at one device's map
     * inside deviceSessions, both are cleared so that no alias keeps old packets.
     */
    public final void reset() {
        sessions.clear();
        deviceSessions.clear();
        currentSession = null;
    }

    /**
     * Files one raw packet under its device and serial, and dispatches the message when it is
     * complete. The byte at offset 1 gives the position: 161 is a lone packet, a value above 240
     * starts a multi-packet message, 1 ends one, and any other value is a middle packet. Every
     * exception, including each failed length check, is caught and logged here, so the caller
     * never sees a failure.
     */
    public synchronized final void onReceive(byte[] data, String deviceID) {

        LogUtils.v(TAG, deviceID + " receive data : " + ByteTools.hexBytes2String(data));

        try {


            // Rejects null input and anything over 3000 bytes before any offset is read.
            if (data == null || data.length > 3000) {
                throw new QuaririaException("数据长度为空或者太长(>3000)");
            }

            // serial number of the packet starts at offset 4
            short serial = ByteTools.getShort(data, 4);


            // Switches the shared sessions field to this device's map, creating it on first
            // contact, so that later removals and the cleanup in dispatchMessage act on the right
            // device.
            sessions = deviceSessions.get(deviceID);
            if (sessions == null) {
                sessions = new HashMap<>();
                deviceSessions.put(deviceID, sessions);
            }
            ReceiveBuffer session = sessions.get(serial);

            // A packet with an unknown serial opens a new buffer even if it is not a first packet;
            // the middle-packet branch then rejects it because the buffer has no packets.
            if (session == null) {
                session = new ReceiveBuffer();
                session.deviceId = deviceID;
                session.serial = serial;
                sessions.put(serial, session);
            }
            currentSession = session;

            // Masked with 0xff so the position reads 0 to 255 instead of a negative byte, which
            // the above-240 test needs.
            short currentPosition = (short) (data[1] & 0xff);
            // declared length starts at offset 2
            short totalLength = ByteTools.getShort(data, 2);
            // Length without the 6-byte frame prefix; for a lone packet of 40 bytes this is 34,
            // which must equal the declared length.
            short packetLength = (short) (data.length - 6);
            // 161: single packet, above 240: first of several packets
            if (161 == currentPosition) {
                if (totalLength != packetLength) {
                    throw new QuaririaException("报文长度有误！！！");
                }
                session.length = totalLength;
                // Clearing drops any leftover packets from an earlier, unfinished message with the
                // same serial.
                session.packets.clear();
                session.packets.add(data);

                dispatchMessage(deviceID, session);
                sessions.remove(serial);
            } else if (currentPosition > 240) {
                // A first packet restarts the buffer, and its declared length becomes the target
                // for all packets that follow.
                session.length = totalLength;
                session.packets.clear();
                // At least 12 bytes are needed because each packet carries a 12-byte header that
                // assembledLength subtracts.
                if (data.length < 12 || totalLength <= 0) {
                    sessions.remove(serial);
                    throw new QuaririaException("报文长度有误！！！");
                }
                session.packets.add(data);
                // Rejects a first packet whose body already exceeds the declared total.
                if (assembledLength(session) > session.length) {
                    sessions.remove(serial);
                    throw new QuaririaException("报文长度有误！！！");
                }
            } else {
                // A middle or last packet is accepted only after a first packet for the same
                // serial has been stored.
                if (session.packets.isEmpty() || data.length < 12) {
                    sessions.remove(serial);
                    throw new QuaririaException("报文长度有误！！！");
                }
                session.packets.add(data);
                int received = assembledLength(session);
                if (received > session.length) {
                    sessions.remove(serial);
                    throw new QuaririaException("报文长度有误！！！");
                }
                // Position 1 marks the final packet, and the sum must then match exactly. For
                // example, packets of 100 and 50 bytes give 6 + 88 + 38 = 132, so the first packet
                // must declare 132.
                if (nextIsEnd(currentPosition)) {
                    if (received != session.length) {
                        sessions.remove(serial);
                        throw new QuaririaException("报文长度有误！！！");
                    }
                    LogUtils.i(TAG, "----所有包接收完成，开始处理-----" + currentPosition);

                    dispatchMessage(deviceID, session);
                    sessions.remove(serial);
                } else {
                    LogUtils.i(TAG, "----等待下一包数据-----" + currentPosition);
                }
            }
        } catch (Exception e) {
            // Only the exception's cause is logged, not the exception itself or its message.
            LogUtils.e(TAG, "接受数据时发生异常：" + e.getCause());
        }
    }

    /**
     * 数据包处理
     *
     * @param deviceID       deviceID
     * @param receiveBuffser receiveBuffer
     */
    private void dispatchMessage(String deviceID, ReceiveBuffer receiveBuffser) {


        // Each packet loses its 12-byte header, and one 12-byte header from the first packet leads
        // the buffer. Packets of 100 and 50 bytes give 88 + 38 + 12 = 138 bytes.
        int capacity = 0;
        for (byte[] item : receiveBuffser.packets) {
            capacity += item.length - 6 - 6;
        }
        capacity += 12;
        byte[] wholeBytes = new byte[capacity];
        int position = 12;
        for (byte[] item : receiveBuffser.packets) {
            // Bodies are copied in the order onReceive added the packets.
            System.arraycopy(item, 12, wholeBytes, position, item.length - 12);
            position += item.length - 12;
        }
        // The header is copied last into the 12 bytes left free at the front; its byte 0 is the
        // type code tested below.
        System.arraycopy(receiveBuffser.packets.get(0), 0, wholeBytes, 0, 12);
        byte typeCode = wholeBytes[0];

        // vehicle info
        ProtocolBinding annotation = BleVehicleInfoResponse.class.getAnnotation(ProtocolBinding.class);
        // Each branch reads its code from the response class's ProtocolBinding for the current
        // GATT version, so one class can map to different bytes per version. Without the
        // annotation the code is 0, and a message whose type byte is 0 takes that branch. Branches
        // are tried in order, and the first match returns.
        Byte thisType = annotation != null ? PacketTask.getValueByType(annotation, SDKConfigManager.getGattVersion()) : (byte) 0;
        // Byte is unboxed here, so this compares values, not references.
        boolean isVehicleInfo = thisType == typeCode;
        if (isVehicleInfo) {

            BleWholeProtocol whole = new BleWholeProtocol();
            try {
                whole.byte2proto(wholeBytes, BleVehicleInfoResponse.class, receiveBuffser.deviceId);
                VehicleInfoHandler.handle(receiveBuffser.deviceId, whole);
            } catch (BleError bleError) {
                LogUtils.e(TAG, "parse vehicle info error..." + bleError);
            }
            return;
        }

        // debug info
        ProtocolBinding debugAnnotation = BleDebugInfoResponse.class.getAnnotation(ProtocolBinding.class);
        Byte debugCode = debugAnnotation != null ? PacketTask.getValueByType(debugAnnotation,SDKConfigManager.getGattVersion()) : (byte) 0;
        if (debugCode == typeCode) {
            BleWholeProtocol whole = new BleWholeProtocol();
            try {
                whole.byte2proto(wholeBytes, BleDebugInfoResponse.class, receiveBuffser.deviceId);
                DebugInfoHandler.handle(receiveBuffser.deviceId, whole);
            } catch (BleError bleError) {
                LogUtils.e(TAG, "onReceiveDebugInfoPack error : " + bleError);
            }
            return;
        }

//        内部校准信息
        ProtocolBinding ctis = BleInnerCalibrateResultResponse.class.getAnnotation(ProtocolBinding.class);
        Byte calibrateCode = ctis != null ? PacketTask.getValueByType(ctis,SDKConfigManager.getGattVersion()) : (byte) 0;
        if (calibrateCode == typeCode) {
            BleWholeProtocol whole = new BleWholeProtocol();
            try {
                // Looks up the device's VehicleConnector to choose the response layout; the cast
                // assumes the registry entry is one. Both layouts go to DebugInfoHandler.
                QuaririaVehicleProperty vehicleProperty = ((VehicleConnector)
                        BusinessRegistryE.getInstance().get(receiveBuffser.deviceId)).getVehicleProperty();
                // secure key policy 2 means PKI mode
                boolean isPkiMode =
                        vehicleProperty != null && vehicleProperty.getVehicleSecureKeyPolicy() == 2;
                whole.byte2proto(wholeBytes, isPkiMode ?
                        BlePKIInnerCalibrateResultResponse.class :
                        BleInnerCalibrateResultResponse.class, receiveBuffser.deviceId);
                DebugInfoHandler.handle(receiveBuffser.deviceId, whole);
            } catch (BleError error) {
                LogUtils.e(TAG, "onReceiveInnerCalibrateInfoPack error : " + error.toString());
            }
            return;
        }


        ProtocolBinding publicKeyForVerifyAnnotation =
                com.quariria.key.ble.bean.recv.BleVehicleParkInfoResponse.class
                        .getAnnotation(ProtocolBinding.class);
        Byte publicKeyForVerifyCode = publicKeyForVerifyAnnotation != null ?
                PacketTask.getValueByType(publicKeyForVerifyAnnotation,SDKConfigManager.getGattVersion()) :
                (byte) 0;
        if (publicKeyForVerifyCode == typeCode) {

            BleWholeProtocol whole = new BleWholeProtocol();
            try {
                // The connector receives the message with its first 6 bytes removed, while the
                // parking manager below gets the full bytes including the header.
                byte[] data = new byte[wholeBytes.length - 6];
                System.arraycopy(wholeBytes, 6, data, 0, data.length);
                VehicleConnector vehicleConnector = (VehicleConnector) BusinessRegistryE.getInstance().get(receiveBuffser.deviceId);
                vehicleConnector.postVehicleData(receiveBuffser.deviceId, data);


                whole.byte2proto(wholeBytes, BleVehicleParkInfoResponse.class, receiveBuffser.deviceId);
                com.quariria.key.park.internal.ble.ParkingBleManager.getInstance().onDataReceive(receiveBuffser.deviceId, wholeBytes);

            } catch (BleError bleError) {
                bleError.printStackTrace();
            }
            return;
        }


        ProtocolBinding udpAn = com.quariria.key.ble.bean.recv.BleVehicleUDPCiphertextResponse.class
                .getAnnotation(ProtocolBinding.class);
        Byte udpBl = udpAn == null ? (byte) 0 :
                PacketTask.getValueByType(udpAn,SDKConfigManager.getGattVersion());
        if (udpBl == typeCode) {
            BleWholeProtocol whole = new BleWholeProtocol();
            try {
                whole.byte2proto(wholeBytes, BleVehicleUDPCiphertextResponse.class, receiveBuffser.deviceId);
                UdpCiphertextHandler.handle(receiveBuffser.deviceId, whole);
            } catch (BleError bleError) {
                bleError.printStackTrace();
            }
            return;
        }


        ProtocolBinding res = BleVehicleChallengeInfoResponse.class.getAnnotation(ProtocolBinding.class);
        Byte resBl = res != null ? PacketTask.getValueByType(res,SDKConfigManager.getGattVersion()) : (byte) 0;
        if (resBl == typeCode) {
            // Challenge info is not parsed here; the raw whole message goes straight to the
            // parking manager.
            com.quariria.key.park.internal.ble.ParkingBleManager
                    .getInstance().onDataReceive(receiveBuffser.deviceId, wholeBytes);
            return;
        }


        ProtocolBinding frequencyHoppingAnnotation = BleStbAuthInfoResponse.class
                .getAnnotation(ProtocolBinding.class);
        Byte frequencyHoppingCode = frequencyHoppingAnnotation != null ?
                PacketTask.getValueByType(frequencyHoppingAnnotation, SDKConfigManager.getGattVersion()) :
                (byte) 0;
        if (frequencyHoppingCode == typeCode) {
            BleWholeProtocol whole = new BleWholeProtocol();
            try {
                whole.byte2proto(wholeBytes, BleStbAuthInfoResponse.class, receiveBuffser.deviceId);
                // The parsed auth info reaches the slave business object registered for this
                // device.
                SlaveBusinessManager.getInstance().get(receiveBuffser.deviceId).onReceiveAuthInfo(whole);
            } catch (BleError error) {
                LogUtils.e(this, "onReceiveInnerCalibrateInfoPack error : " + error.toString());
            }
            return;
        }

        // Any other type is treated as a reply to a request this device sent, matched by the
        // serial code in the header.
        BleWholeProtocol parsed = new BleWholeProtocol();
        SendRequest request = null;
        boolean parseError = false;
        try {
            // serial code of the matching request starts at offset 6
            short serialCode = ByteTools.getShort(wholeBytes, 6);

            request = ((BleDeviceSender) BleDeviceRegistry.getInstance()
                    .get(deviceID))
                    .findBySerialCode(serialCode);

            // With no matching request the method returns, but the finally block below still logs
            // and removes the session.
            if (request == null) {
                LogUtils.e(TAG, "未找到发送结构体，当前数据不做解析");
                return;
            }

            // The request's own target type decides its state. The state is set before parsing, so
            // it holds even if parsing then fails.
            if (request != null && request.target != null) {
                ProtocolBinding target = request.target.getClass().getAnnotation(ProtocolBinding.class);
                byte value = target != null ? PacketTask.getValueByType(target,SDKConfigManager.getGattVersion()) : 0x00;
                if (containsCode(value)) {
                    request.setState(30);
                } else {
                    request.setState(40);
                }
            }
            // The layout to parse with comes from the request, not from the type byte.
            parsed.byte2proto(wholeBytes, request.protocol, receiveBuffser.deviceId);
        } catch (BleError error) {
            parseError = true;
            LogUtils.e(this, new Throwable("解析数据包时发生异常：", error.getCause()));
            // On a parse failure the request's callback gets the error, and ResponseHandler then
            // receives the partly filled result through its exception path.
            if (request.callback != null) {
                request.callback.onFail(error);
            }
        } finally {
            // Runs on every path of this fallback, so the session is removed even when parsing
            // failed or no request was found.
            if (request != null) {
                LogUtils.v(TAG, "完整数据链:\n" + request.describe() + "\n" + parsed);
                if (!parseError) {
                    ResponseHandler.getInstance().handleResponse(parsed, request);
                } else {
                    LogUtils.e(TAG, "解析失败，不处理 " + receiveBuffser);
                    ResponseHandler.getInstance().handleReceiveException(parsed);
                }
            } else {
                LogUtils.e(TAG, "找不到发送结构体 ： " + parsed);
            }
            // Removes from the device map selected in onReceive, since sessions still points there
            // during this call.
            sessions.remove(receiveBuffser.serial);
        }

    }


    /**
     * 判断是否是数据结束包
     *
     * @param nextPosition 第position个数据包
     * @return true 下个为结束数据包，false未结束
     */
    private boolean nextIsEnd(short nextPosition) {
        // Only position 1 ends a multi-packet message.
        return nextPosition == 1;
    }

    /**
     * @param session 当前会话
     * @return 已接收数据按报文长度口径计算的长度
     */
    private int assembledLength(ReceiveBuffer session) {
        // Counts the same way as the declared length: a 6-byte base plus each packet minus its
        // 12-byte header. One packet of 40 bytes gives 6 + 28 = 34, the same as the single-packet
        // check data.length - 6.
        int length = 6;
        for (byte[] item : session.packets) {
            length += item.length - 12;
        }
        return length;
    }

    /**
     * @param value 请求协议的TypeCode
     * @return 是否在codeList中
     */
    private boolean containsCode(byte value) {
        // Linear scan; codeList holds a single code, so this is one comparison.
        for (byte item : codeList) {
            if (item == value) return true;
        }
        return false;
    }

}
