/*
 * Decodes the response to the PKI activation certificate-issue request. byte2proto takes the bytes
 * after a six-byte header and decrypts them with DKTAHelper.pkiDecrypt for the vin. The decrypted
 * bytes are kept in data, which getData returns and isSuccess tests for being non-empty.
 */
package com.quariria.key.ble.bean.recv;

import com.quariria.key.business.command.annotation.CommandProtocol;
import com.quariria.key.business.command.annotation.GattProtocol;
import com.quariria.key.components.dependence.error.BleException;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.security.DKTAHelper;
import com.quariria.key.security.bean.ResponseConfig;
import com.quariria.key.tools.ByteTools;

/**
 * PKI体系下激活的签发证书请求的响应体
 */
@CommandProtocol(gattProtocolArray = @GattProtocol(messageId = -112), description = "PKI体系，激活的签发证书请求响应体")
public class BlePKIActivateIssueResponse extends BleBaseResponse {
    /**
     * Starts as an empty array, so isSuccess is false when no payload has been parsed.
     */
    private byte[] data = new byte[0];

    @Override
    public void byte2proto(byte[] eBytes, int pos, String vin) throws BleException {
        super.byte2proto(eBytes, pos, vin);
        pos += 6;
        // E.g. 20 bytes with pos 0 give dataLen 14; zero or less leaves data unchanged.
        int dataLen = eBytes.length - pos - 0;

        if (dataLen > 0) {
            byte dataEn[] = new byte[dataLen];
            System.arraycopy(eBytes, pos, dataEn, 0, dataLen);
            // data ends empty unless decryption succeeds. isSuccess checks only
            // that data is non-empty.
            data = dataEn;
            ResponseConfig response = DKTAHelper.getInstance().pkiDecrypt(vin, dataEn);
            LogUtils.i(this, "BlePKIActivateIssueResponse result = " + ByteTools.hexBytes2String(eBytes));
            if (response.isSuccess()) {
                byte[] data_temp = (byte[]) response.getResData();
                // The decrypted bytes are copied into a fresh array of the same length, not held
                // as the array getResData returned.
                this.data = new byte[data_temp.length];
                System.arraycopy(data_temp, 0, this.data, 0, data_temp.length);
            } else {
                // A failed decryption replaces the ciphertext stored above with an empty array.
                this.data = new byte[0];
            }
        }
    }

    public byte[] getData() {
        return data;
    }

    public boolean isSuccess() {
        return null != getData() && getData().length > 0;
    }
}
