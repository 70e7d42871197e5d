/*
 * Accepts the message-id-18, version-1 frame but decodes nothing from it. byte2proto ignores all
 * its arguments and proto2byte returns an empty array, so the object holds no state.
 */
package com.quariria.key.ble.bean.recv;

import com.quariria.key.ble.bean.IBaseProtocol;
import com.quariria.key.business.command.annotation.CommandProtocol;
import com.quariria.key.business.command.annotation.GattProtocol;

@CommandProtocol(gattProtocolArray = {@GattProtocol(messageId = 18, version = 1)},
        description = "蓝牙端主动回调标定数据响应体")
public class BleUploadCalibrationResponse implements IBaseProtocol {

    @Override
    public void byte2proto(byte[] protoData, int protoIndex, String vin) {
        /*没有数据返回*/
    }

    @Override
    public byte[] proto2byte() {
        return new byte[0];
    }
}
