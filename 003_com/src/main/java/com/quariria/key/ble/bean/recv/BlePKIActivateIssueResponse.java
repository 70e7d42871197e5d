/*
 * Decodes a PKI activation issue reply. The bytes after the 6-byte reply header go through
 * DKTAHelper.sendKeyData, and the returned plaintext is copied into data. A failed call resets
 * data to an empty array, and an empty payload leaves data as it was. Nothing is thrown here, so
 * callers learn the outcome through isSuccess.
 */
package com.quariria.key.ble.bean.recv;

import com.quariria.key.business.customdata.annotation.ProtocolMessage;
import com.quariria.key.business.customdata.annotation.ProtocolParam;
import com.quariria.key.components.dependence.error.BleException;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.crypto.DKTAHelper;
import com.quariria.key.crypto.result.Result;
import com.quariria.key.tools.ByteTools;

@ProtocolMessage(params = @ProtocolParam(flags = -112))
public class BlePKIActivateIssueResponse extends BleBaseResponse {

    /**
     * Starts as an empty array, so a fresh object reports isSuccess false.
     */
    private byte[] data = new byte[0];

    @Override
    public void byte2proto(byte[] data, int idx, String identify) throws BleException {
        super.byte2proto(data, idx, identify);
        // 跳过6字节应答头
        idx += 6;
        int dataLength = data.length - idx;
        if (dataLength > 0) {
            byte[] bytes = new byte[dataLength];
            System.arraycopy(data, idx, bytes, 0, dataLength);
            // The raw payload is stored first. If sendKeyData fails, data is reset to an
            // empty array and isSuccess reports false.
            this.data = bytes;
            Result result = DKTAHelper.getInstance().sendKeyData(identify, bytes);

            // The unqualified data here is the full frame passed as the parameter, not the field.
            LogUtils.i(this, "BlePKIActivateIssueResponse result = " + ByteTools.hexBytes2String(data));
            if (result.isSuccess()) {
                byte[] cmdData = (byte[]) result.getData();
                // The plaintext is copied into a new array, so the field does not share the array
                // that the helper returned.
                this.data = new byte[cmdData.length];
                System.arraycopy(cmdData, 0, this.data, 0, cmdData.length);
            } else {
                this.data = new byte[0];
            }

        }
    }

    /**
     * This only checks for non-empty data; byte2proto leaves it empty when decryption fails.
     */
    public boolean isSuccess() {
        if (null != getData() && getData().length > 0) {
            return true;
        }
        return false;
    }

    public byte[] getData() {
        return data;
    }

}
