/*
 * Follows the encrypt-on-serialize pattern of the other ciphertext requests: proto2byte passes the
 * stored bytes and the VIN to DKTAHelper.provisionKey and returns the result, or an empty array
 * when that fails. It does not implement IResendProtocol, so it has no resend manager. Its reply
 * type is BlePKIInnerCustomCiphertextResponse.
 */
package com.quariria.key.ble.bean.send;

import com.quariria.key.ble.bean.IBaseProtocol;
import com.quariria.key.ble.bean.recv.BlePKIInnerCustomCiphertextResponse;
import com.quariria.key.business.customdata.annotation.ProtocolMessage;
import com.quariria.key.business.customdata.annotation.ProtocolParam;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.crypto.DKTAHelper;
import com.quariria.key.crypto.result.Result;
import com.quariria.key.tools.ByteTools;

@ProtocolMessage(params = {@ProtocolParam(sequence = 1, flags = 7)}
        , protocol = BlePKIInnerCustomCiphertextResponse.class)
public class BlePKIInnerCustomCiphertextRequest implements IBaseProtocol {

    private byte[] data;
    private String vin;

    public BlePKIInnerCustomCiphertextRequest(String vin, byte[] data) {
        this.vin = vin;
        this.data = ByteTools.cloneBytes(data);
    }

    @Override
    public void byte2proto(byte[] srcBytes, int position, String operation) {

    }

    @Override
    public byte[] proto2byte() {
        // Null data is swapped for a single zero byte, which is kept for later calls.
        if (data == null) {
            data = new byte[]{(byte) 0x00};
        }
        // Returned as is when provisionKey reports failure or throws, so those paths give the
        // caller an empty array.
        byte[] encryptBytes = new byte[0];
        try {
            Result localResult = DKTAHelper.getInstance().provisionKey(vin, data);
            if (localResult.isSuccess()) {
                encryptBytes = (byte[]) localResult.getData();
            } else {
                LogUtils.e(this, "package custom data failed " + localResult.toString());
            }
        } catch (Exception e) {
            LogUtils.e(this, "package custom data error " + e.toString());
        }
        return encryptBytes;
    }

}
