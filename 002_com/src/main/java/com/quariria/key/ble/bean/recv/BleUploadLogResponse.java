/*
 * Placeholder response for the log-upload message (0x12, protocol version 0x01). byte2proto reads
 * nothing from the frame, and proto2byte returns an empty, non-null array, so an instance never
 * holds decoded state.
 */
package com.quariria.key.ble.bean.recv;

import com.quariria.key.ble.bean.IBaseProtocol;
import com.quariria.key.business.command.annotation.CommandProtocol;
import com.quariria.key.business.command.annotation.GattProtocol;

@CommandProtocol(gattProtocolArray = {@GattProtocol(version = 0x01, messageId = (byte) 0x12)}, description = "蓝牙端主动上传日志响应体")
public class BleUploadLogResponse implements IBaseProtocol {

    public BleUploadLogResponse() {
        super();
    }

    @Override
    public void byte2proto(byte[] protoByte, int retainLen, String vin) {
    }

    @Override
    public byte[] proto2byte() {
        return new byte[0];
    }

}
