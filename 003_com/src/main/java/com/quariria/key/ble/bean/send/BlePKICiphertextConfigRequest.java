/*
 * Builds an outbound BLE request whose payload is the given bytes passed with the VIN through
 * DKTAHelper.provisionKey, and pairs it with BlePKICiphertextConfigResponse as the reply type. The
 * input is stored at construction and only transformed when proto2byte runs, so each call re-runs
 * provisionKey. The resend manager is created lazily and set to allow no resends.
 */
package com.quariria.key.ble.bean.send;

import com.quariria.key.ble.bean.BleResendManager;
import com.quariria.key.ble.bean.BleWholeProtocol;
import com.quariria.key.ble.bean.IBaseProtocol;
import com.quariria.key.ble.bean.IResendProtocol;
import com.quariria.key.ble.bean.recv.BlePKICiphertextConfigResponse;
import com.quariria.key.business.customdata.annotation.ProtocolMessage;
import com.quariria.key.business.customdata.annotation.ProtocolParam;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.crypto.DKTAHelper;
import com.quariria.key.crypto.result.Result;
import com.quariria.key.tools.ByteTools;

@ProtocolMessage(params = {@ProtocolParam(sequence = 1, flags = 7)}
        , protocol = BlePKICiphertextConfigResponse.class)
public class BlePKICiphertextConfigRequest implements IBaseProtocol, IResendProtocol {

    private byte[] data;
    private String vin;

    public BlePKICiphertextConfigRequest(String vin, byte[] data) {
        this.vin = vin;
        this.data = ByteTools.cloneBytes(data);
    }

    // Empty: incoming bytes are not read back into this object.
    @Override
    public void byte2proto(byte[] srcBytes, int position, String operation) {

    }

    @Override
    public byte[] proto2byte() {
        // A null input is replaced by a single zero byte so provisionKey gets an array, and the
        // replacement is kept for later calls.
        if (data == null) {
            data = new byte[]{(byte) 0x00};
        }
        // Starts empty, so a failed Result or any exception inside the try, including a failed
        // cast of getData, returns a zero-length array instead of null.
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
        // These are reapplied on every call, so zero resends and a split time of 5000 hold even if
        // the cached instance was changed elsewhere.
        resendManager.setMaxResendCount(0);
        resendManager.setSpiltTime(5 * 1000);
        return resendManager;
    }
}
