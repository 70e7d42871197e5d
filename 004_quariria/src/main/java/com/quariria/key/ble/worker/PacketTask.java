/*
 * Unpacks one debug packet laid out as type byte, length byte and payload, and hands the type and
 * payload to SDKInnerDebugBusiness. A static helper maps an int to the byte value given by a
 * ProtocolBinding's params.
 */
package com.quariria.key.ble.worker;

import com.quariria.key.business.sender.annotation.ProtocolBinding;
import com.quariria.key.business.sender.annotation.ProtocolParam;
import com.quariria.key.debug.SDKInnerDebugBusiness;
import com.quariria.key.tools.ByteTools;

public final class PacketTask implements Runnable {
    private byte[] data;

    public PacketTask(byte[] data) {
        this.data = data;
    }

    public PacketTask() {
    }

    public final void run() {

        // A usable packet needs at least a type byte, a length byte and one payload byte; anything
        // shorter is dropped without a report.
        if (data == null || data.length < 3) {

            return;

        }

        byte type = data[0];
        int datalength = ByteTools.byteToInt(data[1]);

        // A declared length longer than the bytes present is clamped. For example, a 10-byte array
        // that declares 20 copies 8 payload bytes.
        if (datalength > data.length - 2) {

            datalength = data.length - 2;

        }

        byte[] realData = new byte[datalength];
        System.arraycopy(data, 2, realData, 0, datalength);

        SDKInnerDebugBusiness.getInstance().onDebugLogReceived(type, realData);

    }

    /**
     * Returns the byteValue of the first param whose intValue equals value. With no match it falls
     * back to the first param's byte, and with no params at all it returns 0.
     */
    public static byte getValueByType(ProtocolBinding type, int value) {

        ProtocolParam[] protocolParams = type.params();

        for (ProtocolParam protocolParam : protocolParams) {

            if (protocolParam.intValue() == value) {

                return protocolParam.byteValue();

            }

        }

        if (protocolParams.length > 0) {

            return protocolParams[0].byteValue();

        }

        return 0;
    }
}
