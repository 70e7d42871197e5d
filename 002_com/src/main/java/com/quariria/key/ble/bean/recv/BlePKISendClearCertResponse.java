/*
 * Reads a certificate-delivery reply on message id -112 whose payload is plaintext. After
 * base-class parsing, every byte from six past the index is copied into data without decryption,
 * and isSuccess checks the base-class result for 0x00.
 */
package com.quariria.key.ble.bean.recv;

import com.quariria.key.business.command.annotation.CommandProtocol;
import com.quariria.key.business.command.annotation.GattProtocol;
import com.quariria.key.components.dependence.error.BleException;

/**
 * PKI体系，下发证书到车端请求响应体
 */
@CommandProtocol(gattProtocolArray = @GattProtocol(messageId = -112), description = "PKI体系，下发证书到车端请求响应体")
public class BlePKISendClearCertResponse extends BleBaseResponse {
    private byte[] data = new byte[0];

    @Override
    public void byte2proto(byte[] protoData, int index, String vin) throws BleException {
        super.byte2proto(protoData, index, vin);
        index += 6;

        int contentLength = protoData.length - index - 0;

        // An empty payload keeps the initial zero-length array, so getData never returns null.
        if (contentLength > 0) {
            data = new byte[contentLength];
            System.arraycopy(protoData, index, data, 0, contentLength);
        }
    }

    public byte[] getData() {
        return data;
    }

    public boolean isSuccess() {
        return getResult() == 0x00;
    }
}
