/*
 * Stores the bytes of a message-id-2 frame that follow protoIndex + 2 in data, without any
 * decryption. The class implements IBaseProtocol directly instead of extending the base response,
 * and proto2byte returns an empty array. The getter and setter pass the array through
 * ByteTools.cloneBytes.
 */
package com.quariria.key.ble.bean.recv;

import com.quariria.key.ble.bean.IBaseProtocol;
import com.quariria.key.business.command.annotation.CommandProtocol;
import com.quariria.key.business.command.annotation.GattProtocol;
import com.quariria.key.tools.ByteTools;

@CommandProtocol(gattProtocolArray = {@GattProtocol(messageId = 2)},
        description = "从模块认证信息")
public class BleStbAuthInfoResponse implements IBaseProtocol {

    private byte[] data = null;

    /**
     * getter method
     *
     * @return the data
     */
    public byte[] getData() {
        return ByteTools.cloneBytes(data);
    }

    /**
     * setter method
     *
     * @param data the data to set
     */
    public void setData(byte[] data) {
        this.data = ByteTools.cloneBytes(data);
    }

    @Override
    public void byte2proto(byte[] protoData, int protoIndex, String vin) {

        protoIndex = 2 + protoIndex;

        // A null frame, or one with no bytes past the offset, leaves data unchanged, which is null
        // on a fresh object. For example, a 10-byte frame with protoIndex 0 stores bytes 2 to 9.
        if (null != protoData && protoData.length > protoIndex) {
            data = new byte[protoData.length - protoIndex];
            System.arraycopy(protoData, protoIndex, data, 0, data.length);
        }
    }

    @Override
    public byte[] proto2byte() {
        return new byte[0];
    }
}
