/*
 * Turns BLE frames from a vehicle into whole messages and routes each one. onReceiveData runs
 * under the object lock and groups frames by the serial at bytes 4-5 in a map shared across calls.
 * Byte 1 of each frame decides whether that frame stands alone, starts a message, continues it or
 * ends it. dispatchModel joins the frames under the first frame's 12-byte header. It matches byte
 * 0 against the command tags of several unsolicited reply types, each resolved for the current
 * GATT version. Any other message is paired with the pending request whose serial is at bytes 6-7
 * and is handed to ProtocolResponseHandler.
 */
package com.quariria.key.ble.resend;

import com.quariria.key.ble.bean.BleWholeProtocol;
import com.quariria.key.ble.bean.IBaseProtocol;
import com.quariria.key.ble.bean.recv.BleDebugInfoResponse;
import com.quariria.key.ble.bean.recv.BleInnerCalibrateResultResponse;
import com.quariria.key.ble.bean.recv.BlePKIInnerCalibrateResultResponse;
import com.quariria.key.ble.bean.recv.BleStbAuthInfoResponse;
import com.quariria.key.ble.bean.recv.BleVehicleChallengeInfoResponse;
import com.quariria.key.ble.bean.recv.BleVehicleInfoResponse;
import com.quariria.key.ble.bean.recv.BleVehicleParkInfoResponse;
import com.quariria.key.ble.bean.recv.BleVehicleUDPCiphertextResponse;
import com.quariria.key.ble.processor.ProtocolDispatcher;
import com.quariria.key.ble.processor.VehicleInfoProcessor;
import com.quariria.key.ble.processor.VehicleUdpCiphertextProcessor;
import com.quariria.key.ble.resend.task.ProtocolTagResolver;
import com.quariria.key.business.VehicleConnector;
import com.quariria.key.business.bean.QuaririaVehicleProperty;
import com.quariria.key.business.customdata.annotation.ProtocolMessage;
import com.quariria.key.business.vehicle.VehicleConnectionPool;
import com.quariria.key.components.dependence.error.BleException;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.config.SDKConfigManager;
import com.quariria.key.exception.QuaririaException;
import com.quariria.key.factory.BleDeviceFactory;
import com.quariria.key.multi.business.slave.SlaveBusinessManager;
import com.quariria.key.park.internal.ble.ParkingBleManager;
import com.quariria.key.tools.ByteTools;

import java.util.HashMap;

public final class BleSession {
    /**
     * Holds partial messages keyed by frame serial. An entry is removed when its message is
     * dispatched or rejected for length.
     */
    private HashMap<Short, BleReceiveModel> models = new HashMap<>();
    private BleReceiveModel currentModel;
    private byte key = 4;
    /**
     * Contains only the value 4. A request whose resolved tag is in this array gets status 30
     * instead of 40.
     */
    private final byte[] keys = new byte[] {key};


    /**
     * 清除
     */
    public final void clear(){
        // Drops every partial message, so frames that arrive later for those serials start over.
        this.models.clear();
        this.currentModel = null;
    }

    /**
     * 接受到数据之后的装包处理
     * @param data
     */
    public final synchronized void onReceiveData(byte[] data, String vinCode){
        LogUtils.v("BleDataReceiver", vinCode + " receive data : " + ByteTools.hexBytes2String(data));
        try {
            // 基本校验
            if (data == null || data.length < 12 || data.length > 3000) {
                throw new QuaririaException("数据长度为空、太短(<12)或者太长(>3000)");
            }
            // A serial not seen before gets a new model tagged with the vin. A known serial
            // continues the model it already has.
            short msgCode = ByteTools.getShort(data, 4);
            BleReceiveModel model = models.get(msgCode);
            if (model != null) {
                this.currentModel = model;
            } else {
                this.currentModel = new BleReceiveModel();
                this.currentModel.vin = vinCode;
                this.currentModel.msgSerialCode = msgCode;
                models.put(msgCode, this.currentModel);
            }

            // 组包
            short type = (short) (data[1] & 0x00ff);// 0xa1 单帧, 0x01 末包
            // len is the payload length declared at bytes 2-3, and pLen is the frame length minus
            // 6. A single 20-byte frame must therefore declare 14.
            short len = ByteTools.getShort(data, 2);
            short pLen = (short) (data.length - 6);

            // A single frame replaces any frames stored under the same serial. It is dispatched at
            // once and then forgotten.
            if (0xa1 == type) {
                if (len == pLen) {
                    this.currentModel.allLen = len;
                    this.currentModel.dataList.clear();
                    this.currentModel.dataList.add(data);
                } else {
                    throw new QuaririaException("报文长度有误！！！");
                }
                dispatchModel(vinCode, currentModel);
                models.remove(msgCode);
            } else if (type > 0xf0) { // 第一帧
                this.currentModel.allLen = len;
                this.currentModel.dataList.clear();
                this.currentModel.dataList.add(data);
            } else if (type == 0x01) {
                // 最后一帧
                if (exceedsTotalLength(currentModel, data)) {
                    models.remove(msgCode);
                    throw new QuaririaException("报文长度有误！！！");
                }
                currentModel.dataList.add(data);
                LogUtils.i("BleDataReceiver", "----所有包接收完成，开始处理-----" + type);
                // 数据完成，开始解析
                dispatchModel(vinCode, currentModel);
                models.remove(msgCode);
            } else {
                // 接收不完整
                if (exceedsTotalLength(currentModel, data)) {
                    models.remove(msgCode);
                    throw new QuaririaException("报文长度有误！！！");
                }
                currentModel.dataList.add(data);
                LogUtils.i("BleDataReceiver", "----等待下一包数据-----" + type);
            }
        }catch (Exception e) {
            LogUtils.e("BleDataReceiver","接受数据时发生异常："+e.getCause());
        }
    }

    /**
     * 拼包并分发接收到的数据
     * @param model
     */
    private void dispatchModel(String vin, BleReceiveModel model) {
        // 拼包
        int len = 0;
        // Each frame adds its length minus 12, and 12 is added back for one header. For example,
        // frames of 30 and 20 bytes give 18 + 8 + 12 = 38.
        for (byte[] data : model.dataList) {
            len += data.length - 6 - 6;
        }
        len += 12;
        byte[] finally_data = new byte[len];
        int index = 12;
        // Copies everything after offset 12 of each frame, in arrival order, starting just past
        // the header slot.
        for (byte[] data : model.dataList) {

            System.arraycopy(data,12,finally_data,index,data.length-12);
            index += data.length-12;
        }

        // Bytes 0-11 come from the first frame only, so the header fields of later frames are
        // discarded.
        System.arraycopy(model.dataList.get(0),0,finally_data,0,12);
        // 分发
        byte cmdId = finally_data[0];
        ProtocolMessage responseTag = BleVehicleInfoResponse.class.getAnnotation(ProtocolMessage.class);
        byte tempId = responseTag == null ? 0 : ProtocolTagResolver.lookupValue(responseTag, SDKConfigManager.getGattVersion());
        // Vehicle info is parsed and passed to VehicleInfoProcessor. A parse error is only logged,
        // and no request is matched.
        if (tempId == cmdId) {// 车辆信息
            BleWholeProtocol protocol = new BleWholeProtocol();
            try {
                protocol.byte2proto(finally_data, BleVehicleInfoResponse.class, vin);
                VehicleInfoProcessor.process(vin, protocol);
            } catch (BleException e) {
                LogUtils.e("BleDataReceiver", "parse vehicle info error..." + e);
            }
            return;
        }
        responseTag = BleDebugInfoResponse.class.getAnnotation(ProtocolMessage.class);
        tempId = responseTag == null ? 0 : ProtocolTagResolver.lookupValue(responseTag, SDKConfigManager.getGattVersion());
        if (tempId == cmdId) {// 调试信息
            BleWholeProtocol protocol = new BleWholeProtocol();
            try {
                protocol.byte2proto(finally_data, BleDebugInfoResponse.class, vin);
                ProtocolDispatcher.dispatch(vin, protocol);
            } catch (BleException e) {
                LogUtils.e("BleDataReceiver", "onReceiveDebugInfoPack error : " + e);
            }
            return;
        }
        responseTag = BleInnerCalibrateResultResponse.class.getAnnotation(ProtocolMessage.class);
        tempId = responseTag == null ? 0 : ProtocolTagResolver.lookupValue(responseTag, SDKConfigManager.getGattVersion());
        // The reply is parsed as the PKI variant when the connected vehicle's secure key policy is
        // 2, and as the plain variant otherwise.
        if (tempId == cmdId) {// 内部校准信息
            BleWholeProtocol protocol = new BleWholeProtocol();
            try {
                Class<? extends IBaseProtocol> protocolClass;
                VehicleConnector connector = (VehicleConnector) VehicleConnectionPool.getInstance().get(vin);
                final QuaririaVehicleProperty vehicleProperty = connector.getVehicleProperty();
                boolean isPKI = (vehicleProperty!=null&&vehicleProperty.getVehicleSecureKeyPolicy() == 2);
                if(isPKI){
                    protocolClass =   BlePKIInnerCalibrateResultResponse.class;
                }else{
                    protocolClass =   BleInnerCalibrateResultResponse.class;
                }
                protocol.byte2proto(finally_data, protocolClass, vin);
                ProtocolDispatcher.dispatch(vin, protocol);
            } catch (BleException e) {
                LogUtils.e("BleDataReceiver", "onReceiveInnerCalibrateInfoPack error : " + e.toString());
            }
            return;
        }
        responseTag = BleVehicleParkInfoResponse.class.getAnnotation(ProtocolMessage.class);
        tempId = responseTag == null ? 0 : ProtocolTagResolver.lookupValue(responseTag, SDKConfigManager.getGattVersion());
        // Park info sends the bytes after offset 6 to the vehicle connector first. It then parses
        // the whole message and passes the raw bytes to ParkingBleManager.
        if (tempId == cmdId) {// 泊车信息
            BleWholeProtocol protocol = new BleWholeProtocol();
            try {
                byte[] object = new byte[finally_data.length - 6];
                System.arraycopy(finally_data, 6, object, 0, object.length);
                VehicleConnector connector = (VehicleConnector) VehicleConnectionPool.getInstance().get(vin);
                connector.onVehicleMessage(vin,object);

                protocol.byte2proto(finally_data, BleVehicleParkInfoResponse.class, vin);
                ParkingBleManager.getInstance().onDataReceive(vin, finally_data);
            } catch (BleException e) {
                e.printStackTrace();
            }
            return;
        }
        responseTag = BleVehicleUDPCiphertextResponse.class.getAnnotation(ProtocolMessage.class);
        tempId = responseTag == null ? 0 : ProtocolTagResolver.lookupValue(responseTag, SDKConfigManager.getGattVersion());
        // UDP ciphertext replies are parsed and handed to VehicleUdpCiphertextProcessor.
        if (tempId == cmdId){
            BleWholeProtocol protocol = new BleWholeProtocol();
            try {
                protocol.byte2proto(finally_data,BleVehicleUDPCiphertextResponse.class,vin);
                VehicleUdpCiphertextProcessor.process(vin,protocol);
            } catch (BleException e) {
                e.printStackTrace();
            }
            return;
        }


        // 挑战
        responseTag = BleVehicleChallengeInfoResponse.class.getAnnotation(ProtocolMessage.class);
        tempId = responseTag == null ? 0 : ProtocolTagResolver.lookupValue(responseTag, SDKConfigManager.getGattVersion());
        // A vehicle challenge is forwarded raw to ParkingBleManager without parsing.
        if (tempId == cmdId) {// 车端质询
            ParkingBleManager.getInstance().onDataReceive(vin, finally_data);
            return;
        }
        // 认证信息
        responseTag = BleStbAuthInfoResponse.class.getAnnotation(ProtocolMessage.class);
        tempId = responseTag == null ? 0 : ProtocolTagResolver.lookupValue(responseTag, SDKConfigManager.getGattVersion());
        // Auth info is parsed and delivered to the slave business object registered for this vin.
        if (tempId == cmdId) {
            BleWholeProtocol protocol = new BleWholeProtocol();
            try {
                protocol.byte2proto(finally_data, BleStbAuthInfoResponse.class, vin);
                SlaveBusinessManager.getInstance().get(vin).onReceiveAuthInfo(protocol);
            } catch (BleException e) {
                LogUtils.e(this, "onReceiveInnerCalibrateInfoPack error : " + e.toString());
            }
            return;
        }



        // 打包数据
        BleWholeProtocol protocol = new BleWholeProtocol();

        // 其余的数据，根据接受到的数据找到匹配的发送结构体
        BleSendModel sender = null;
        boolean hasException = false;
        // hasException separates parse failures from the no-match return, which the finally block
        // also sees.
        try {
            // 第6、7字节为消息流水号，用来匹配当初发送的消息
            short sendSerialCode = ByteTools.getShort(finally_data, 6);

            // Bytes 6-7, read just above, carry the serial of the request being answered, and the
            // data sender registered for this vin looks that request up. With no match the method
            // returns, but the finally block still removes the model.
            BleDataSender mSender = (BleDataSender) BleDeviceFactory.getInstance().get(vin);
            sender = mSender.findRequestBySerial(sendSerialCode);
            if (sender == null) {
                LogUtils.e("BleDataReceiver", "未找到发送结构体，当前数据不做解析");
                return;
            }

            // 更改发送数据的状态
            if (sender != null && sender.sendProtocol != null) {

                // The request's own tag, resolved for the GATT version, decides its status. Either
                // value restarts the request's 60 s timeout clock.
                final ProtocolMessage annotation = sender.sendProtocol.getClass().getAnnotation(ProtocolMessage.class);
                byte apdu = 0x00;
                if(annotation!= null){
                    apdu = ProtocolTagResolver.lookupValue(annotation,SDKConfigManager.getGattVersion());
                }
                if (containsKey(apdu)) {
                    sender.setSendStatus(30);
                } else {
                    sender.setSendStatus(40);
                }
            }
            // 解析数据，得到接收到的结构体
            protocol.byte2proto(finally_data, sender.receiveProtocolClass, model.vin);
        } catch (BleException e) {
            // On a parse failure the request's listener gets onFail before the finally block runs.
            hasException = true;
            LogUtils.e(this, new Throwable("解析数据包时发生异常：", e.getCause()));
            if (sender.callback != null) {
                sender.callback.onFail(e);
            }
        } finally {
            // The finally block sends a parsed reply with its request to handleReceive and a
            // failed one to handleBaseReceiveException. In every case it removes the model.
            if (sender != null) {
                LogUtils.v("BleDataReceiver", "完整数据链:\n" + sender.describe() + "\n" + protocol);
                if (!hasException) {
                    ProtocolResponseHandler.getInstance().handleReceive(protocol, sender);
                } else {
                    LogUtils.e("BleDataReceiver", "解析失败，不处理 " + model);
                    ProtocolResponseHandler.getInstance().handleBaseReceiveException( protocol);
                }
            } else {
                LogUtils.e("BleDataReceiver", "找不到发送结构体 ： " + protocol);
            }
            // 删除
            models.remove(model.msgSerialCode);
        }
    }


    /**
     * Returns true when no frame is stored yet, or when the payload after the 12-byte header of
     * the stored frames plus this frame exceeds allLen. For example, with allLen 30, a stored
     * 32-byte frame and a new 24-byte frame give 20 + 12 = 32 > 30.
     */
    private static boolean exceedsTotalLength(BleReceiveModel model, byte[] data) {
        if (model.dataList.isEmpty()) return true;
        int total = data.length - 12;
        for (byte[] d : model.dataList) {
            total += d.length - 12;
        }
        return total > model.allLen;
    }

    /**
     * Scans keys linearly and reports whether any entry equals the given tag.
     */
    private boolean containsKey(byte key) {
        for (byte protocolType : keys) {
            if (protocolType == key) return true;
        }
        return false;
    }
}
