/*
 * Sends a caller-supplied byte array as the body of message 0x08 exactly as stored. No packaging
 * is applied, and no response class or resend manager is declared.
 */
package com.quariria.key.ble.bean.send;

import androidx.annotation.NonNull;

import com.quariria.key.ble.bean.IBaseProtocol;
import com.quariria.key.business.command.annotation.CommandProtocol;
import com.quariria.key.business.command.annotation.GattProtocol;
import com.quariria.key.tools.ByteTools;

@CommandProtocol(
        gattProtocolArray = @GattProtocol(
                version = 0x01,
                messageId = 0x08),
        description = "明文UDP消息发送，不关心蓝牙端返回数据")
public class BleUDPPlaintextRequest implements IBaseProtocol {

    /**
     * Starts as an empty array; passing null to setData makes proto2byte return null.
     */
    private byte[] data = new byte[0];

    public void setData(byte[] data) {
        // Stores the reference, so changes the caller makes before sending are sent too.
        this.data = data;
    }
    public byte[] getData() {
        return data;
    }

    @Override
    public void byte2proto(byte[] proto, int index, String key) {

    }

    @Override
    public byte[] proto2byte() {
        // Returns the stored array itself, not a copy.
        return packageData();
    }

    private byte[] packageData() {

        return getData();
    }


    @Override
    @NonNull
    public String toString() {
        return "BleUDPPlaintextRequest: " +
                " data = " + ByteTools.hexBytes2String(getData());
    }

}
