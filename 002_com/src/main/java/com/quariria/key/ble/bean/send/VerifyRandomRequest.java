/*
 * Frames random-number bytes for the verify request on GATT message id 0x01 as a one-byte marker,
 * then a one-byte length, then the bytes themselves; incoming data is not parsed here.
 */
package com.quariria.key.ble.bean.send;

import com.quariria.key.ble.bean.IBaseProtocol;
import com.quariria.key.ble.bean.recv.VerifyRandomResponse;
import com.quariria.key.business.command.annotation.CommandProtocol;
import com.quariria.key.business.command.annotation.GattProtocol;
import com.quariria.key.components.dependence.error.BleException;

/**
 * Description: 验证随机数
 */
@CommandProtocol(
        gattProtocolArray = {
                @GattProtocol(messageId = 0x01)
        },
        responseClass = VerifyRandomResponse.class,
        description = "多连接场景，从模块用来验证随机数，跟内部自定义明文通道不冲突"
)
public class VerifyRandomRequest implements IBaseProtocol {

    private byte[] data;

    public VerifyRandomRequest(byte[] data) {
        this.data = data;
    }

    @Override
    public void byte2proto(byte[] pValue, int pOffset, String vin) throws BleException {}

    @Override
    public byte[] proto2byte() {
        // For 4 bytes of data the result is 6 bytes: 0x01, 0x04, then the four data bytes. The
        // cast keeps only the low eight bits of the length, and null data fails here with a
        // NullPointerException.
        byte[] sendBytes = new byte[data.length + 2];
        sendBytes[0] = 0x01;
        sendBytes[1] = (byte) data.length;

        System.arraycopy(data, 0, sendBytes, 2, data.length);

        return sendBytes;
    }
}
