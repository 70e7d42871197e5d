/*
 * Keeps the body of the vehicle-information message (0x10) as raw bytes, taken from retainLen to
 * the end of the frame. Unlike the challenge and 0xD0 park responses, it skips no extra header
 * bytes. toString prints the bytes as hex, and get and set pass through ByteTools.cloneBytes.
 */
package com.quariria.key.ble.bean.recv;

import androidx.annotation.NonNull;

import com.quariria.key.ble.bean.IBaseProtocol;
import com.quariria.key.business.command.annotation.CommandProtocol;
import com.quariria.key.business.command.annotation.GattProtocol;
import com.quariria.key.tools.ByteTools;

@CommandProtocol(gattProtocolArray = {@GattProtocol(messageId = (byte) 0x10)}, description = "车辆信息响应体")
public class BleVehicleInfoResponse implements IBaseProtocol {
    private byte[] data = null;

    public byte[] getData() {
        return ByteTools.cloneBytes(data);
    }

    public void setData(byte[] data) {
        this.data = ByteTools.cloneBytes(data);
    }

    public BleVehicleInfoResponse() {
        super();
    }

    @NonNull
    @Override
    public String toString() {
        return "BleVehicleInfoResponse{" +
                "data=" + ByteTools.hexBytes2String(data) +
                '}';
    }

    @Override
    public void byte2proto(byte[] protoByte, int retainLen, String vin) {
        // A null frame, or one no longer than retainLen, returns early and leaves data unchanged.
        if (null == protoByte || protoByte.length <= retainLen) {
            return;
        }

        // For example, a 10-byte frame with retainLen 4 yields the 6 bytes at indexes 4 to 9.
        data = new byte[protoByte.length - retainLen];
        System.arraycopy(protoByte, retainLen, data, 0, data.length);
    }

    @Override
    public byte[] proto2byte() {
        return new byte[0];
    }
}
