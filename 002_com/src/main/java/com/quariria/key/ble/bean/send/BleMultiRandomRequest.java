/*
 * Deprecated request for multi-device random numbers. It wraps a payload in a type and length
 * frame and encrypts it for the VIN given to the constructor. Its annotation declares no GATT
 * message ID.
 */
package com.quariria.key.ble.bean.send;

import com.quariria.key.ble.bean.IBaseProtocol;
import com.quariria.key.ble.bean.recv.BleMultiRandomResponse;
import com.quariria.key.business.command.annotation.CommandProtocol;
import com.quariria.key.security.DKTAHelper;
import com.quariria.key.security.bean.ResponseConfig;

/**
 * @deprecated 该命令已不再使用
 */
@Deprecated
@CommandProtocol(
        responseClass = BleMultiRandomResponse.class,
        description = "请求多设备随机数"
)
public class BleMultiRandomRequest implements IBaseProtocol {

    private byte[] data;

    private String vin;

    public BleMultiRandomRequest(String vin) {
        this.vin = vin;
    }

    @Override
    public void byte2proto(byte[] protoData, int protoIndex, String vin) {
    }

    @Override
    public byte[] proto2byte() {
        // A null payload becomes one zero byte, and that byte stays in the field.
        if (data == null) {
            data = new byte[1];
            data[0] = 0;
        }

        // The frame is type 17, one length byte, then the payload. With the one-byte default
        // payload this gives three bytes, 11 01 00 in hex.
        int length = 2 + data.length;
        byte[] result = new byte[length];
        result[0] = (byte) 17;
        result[1] = (byte) data.length;
        System.arraycopy(data, 0, result, 2, data.length);

        // This is returned empty when packaging reports failure.
        byte[] resultData = new byte[0];

        ResponseConfig config = DKTAHelper.getInstance().packageCmd(vin, result);
        if (config.isSuccess()) {
            resultData = (byte[]) config.getResData();
        }
        return resultData;
    }
}
