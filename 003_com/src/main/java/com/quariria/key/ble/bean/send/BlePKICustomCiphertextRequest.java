/*
 * Wraps caller data for the BLE link by passing it with the VIN to DKTAHelper.provisionKey each
 * time proto2byte runs. BlePKICustomCiphertextResponse is the paired reply type. Failures are
 * logged and turned into an empty payload rather than thrown, and the lazily built resend manager
 * allows no resends.
 */
package com.quariria.key.ble.bean.send;

import com.quariria.key.ble.bean.BleResendManager;
import com.quariria.key.ble.bean.BleWholeProtocol;
import com.quariria.key.ble.bean.IBaseProtocol;
import com.quariria.key.ble.bean.IResendProtocol;
import com.quariria.key.ble.bean.recv.BlePKICustomCiphertextResponse;
import com.quariria.key.business.customdata.annotation.ProtocolMessage;
import com.quariria.key.business.customdata.annotation.ProtocolParam;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.crypto.DKTAHelper;
import com.quariria.key.crypto.result.Result;
import com.quariria.key.tools.ByteTools;

@ProtocolMessage(params = {@ProtocolParam(sequence = 1, flags = -31)}
        , protocol = BlePKICustomCiphertextResponse.class)
public class BlePKICustomCiphertextRequest implements IBaseProtocol, IResendProtocol {

    private byte[] data;
    private String vin;

    public BlePKICustomCiphertextRequest(String vin, byte[] data) {
        this.vin = vin;
        this.data = ByteTools.cloneBytes(data);
    }

    // No-op: incoming bytes are ignored.
    @Override
    public void byte2proto(byte[] srcBytes, int position, String operation) {

    }

    @Override
    public byte[] proto2byte() {
        // A null input becomes one 0x00 byte and is stored back into the field, so provisionKey
        // gets a non-null array on this call and later ones.
        if (data == null) {
            data = new byte[]{(byte) 0x00};
        }
        // This is the default result. When the Result is not successful, or when provisionKey or
        // the cast throws, the caller receives a zero-length array.
        byte[] encryptBytes = new byte[0];
        try {
            Result localResult = DKTAHelper.getInstance().provisionKey(vin, data);
            if (localResult.isSuccess()) {
                // Expects the successful Result to carry a byte array; any other type throws
                // ClassCastException, which the catch below logs.
                encryptBytes = (byte[]) localResult.getData();
            } else {
                LogUtils.e(this, "package custom data failed " + localResult.toString());
            }
        } catch (Exception e) {
            LogUtils.e(this, "package custom data error " + e.toString());
        }
        return encryptBytes;
    }

    private BleResendManager resendManager = null;

    @Override
    public BleResendManager getResendManager() {
        if (resendManager == null) {
            resendManager = new BleResendManager() {
                @Override
                public void receiveProto(BleWholeProtocol requestProto, BleWholeProtocol responseProto) {
                }
            };
        }
        // Set on each call rather than once at creation, which keeps zero resends and a 5000 split
        // time whatever was changed before.
        resendManager.setMaxResendCount(0);
        resendManager.setSpiltTime(5 * 1000);
        return resendManager;
    }
}
