/*
 * Decodes the certificate-delivery reply on message id -112. After the base class parses the
 * frame, the bytes from six past the index are PKI-decrypted with the VIN and copied into data. A
 * failed decryption or an empty payload leaves data as the empty array, and nothing is logged or
 * reported.
 */
package com.quariria.key.ble.bean.recv;

import com.quariria.key.business.command.annotation.CommandProtocol;
import com.quariria.key.business.command.annotation.GattProtocol;
import com.quariria.key.components.dependence.error.BleException;
import com.quariria.key.security.DKTAHelper;
import com.quariria.key.security.bean.ResponseConfig;

/**
 * PKI体系，下发证书到车端请求响应体
 */
@CommandProtocol(gattProtocolArray = @GattProtocol(messageId = -112), description = "PKI体系，下发证书到车端请求响应体")
public class BlePKISendCertResponse extends BleBaseResponse {
    private byte[] data = new byte[0];

    @Override
    public void byte2proto(byte[] protoData, int index, String vin) throws BleException {
        super.byte2proto(protoData, index, vin);
        index += 6;

        int contentLength = protoData.length - index - 0;

        if (contentLength > 0) {
            byte[] enData = new byte[contentLength];
            System.arraycopy(protoData, index, enData, 0, contentLength);

            ResponseConfig responseConfig = DKTAHelper.getInstance().pkiDecrypt(vin, enData);
            if (responseConfig.isSuccess()) {
                byte[] resultData = (byte[]) responseConfig.getResData();
                // Copies into a fresh array of the plaintext's length rather than keeping the
                // decrypted array itself.
                data = new byte[resultData.length];
                System.arraycopy(resultData, 0, data, 0, resultData.length);
            }
        }
    }

    public byte[] getData() {
        return data;
    }

    /**
     * Relies on getResult from the base class; byte2proto here does not change that value.
     */
    public boolean isSuccess() {
        return getResult() == 0x00;
    }
}
