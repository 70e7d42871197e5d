/*
 * Builds the encrypted bind-confirmation command that sends a hex signature to a vehicle. The
 * caller sets the VIN and signature. proto2byte chooses a plaintext layout by the configured GATT
 * version, logs it, and encrypts it through DKTAHelper's requestKeyInfo for the VIN. The
 * activation request uses the session key instead. A missing signature or command gives an empty
 * plaintext, and a failed encryption gives an empty array. Its resend manager allows no resends
 * and waits ten seconds.
 */
package com.quariria.key.ble.bean.send;

import com.quariria.key.ble.bean.BleResendManager;
import com.quariria.key.ble.bean.BleWholeProtocol;
import com.quariria.key.ble.bean.IBaseProtocol;
import com.quariria.key.ble.bean.IResendProtocol;
import com.quariria.key.ble.bean.recv.BleBindVerifyResponse;
import com.quariria.key.business.customdata.annotation.ProtocolMessage;
import com.quariria.key.business.customdata.annotation.ProtocolParam;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.config.SDKConfigManager;
import com.quariria.key.config.vehiclecommand.special.SpecialCommand;
import com.quariria.key.crypto.DKTAHelper;
import com.quariria.key.crypto.result.Result;
import com.quariria.key.tools.ByteTools;

/**
 * 绑定确认提交
 *
 */
@ProtocolMessage(
    params = {
        @ProtocolParam(flags = 4),
        @ProtocolParam(sequence = 1, flags = 6)
    },
    protocol = BleBindVerifyResponse.class
)
public class BleBindVerifyRequest  implements IBaseProtocol, IResendProtocol {

    private String signature = "";

    private String vin = "";

    private String getVin() {
        return vin;
    }

    public void setVin(String vin) {
        this.vin = vin;
    }

    private String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    @Override
    public void byte2proto(byte[] data, int index, String deviceit){

    }

    @Override
    public byte[] proto2byte() {
        byte[] dataResult;
        // Version 1 leaves out the second command byte; all other versions include it.
        if (SDKConfigManager.getGattVersion() == 1) {
            dataResult = packageDataV1();
        } else {
            dataResult = packageData();
        }
        LogUtils.i(BleBindVerifyRequest.class, ByteTools.hexBytes2String(dataResult));
        // Encrypted through requestKeyInfo rather than requestSessionKey; on failure the caller
        // receives an empty array.
        Result<byte[]> result = DKTAHelper.getInstance().requestKeyInfo(getVin(), dataResult);
        byte[] encryptData = new byte[0];
        if (result.isSuccess()) {
            encryptData = result.getData();
        }
        return encryptData;
    }

    @Override
    public BleResendManager getResendManager() {
        if (resendManager == null) {
            resendManager = new BleResendManager() {
                @Override
                public void receiveProto(BleWholeProtocol send, BleWholeProtocol receive) {

                }
            };
        }
        // Set on each call, so the manager is restored to zero resends and 10000 ms whenever it is
        // fetched.
        resendManager.setMaxResendCount(0);
        resendManager.setSpiltTime(10 * 1000);
        return resendManager;
    }

    private BleResendManager resendManager = null;

    private byte[] packageData() {
        byte[] signByte = ByteTools.hexStringToBytes(getSignature());
        // A null or empty decoded signature stops packing before the command lookup.
        if (signByte == null || signByte.length == 0) {
            return new byte[0];
        }
        int signLength = signByte.length;
        int requestDataLength = signLength + 3;
        byte[] requestData = new byte[requestDataLength];
        byte[] gattNewVersionCommand = ByteTools.hexStringToBytes(SpecialCommand.getValue(1356, SDKConfigManager.getGattVersion()));
        // The command must decode to at least three bytes because both byte 0 and byte 2 are
        // copied.
        if (gattNewVersionCommand == null || gattNewVersionCommand.length < 3) {
            return new byte[0];
        }
        requestData[0] = gattNewVersionCommand[0];
        // The length counts the command byte at position 2 plus the signature, keeping only its
        // low eight bits. For example, a 64-byte signature gives 0x41 and a 67-byte plaintext.
        requestData[1] = (byte)(signLength + 1);
        requestData[2] = gattNewVersionCommand[2];
        System.arraycopy(signByte, 0, requestData, 3, signLength);
        return requestData;
    }

    private byte[] packageDataV1() {
        byte[] signByte = ByteTools.hexStringToBytes(getSignature());
        if (signByte == null || signByte.length == 0) {
            return new byte[0];
        }
        int signLength = signByte.length;
        int requestDataLength = signLength + 2;
        byte[] requestDataV1 = new byte[requestDataLength];
        byte[] gattVersionCommand = ByteTools.hexStringToBytes(SpecialCommand.getValue(1356, SDKConfigManager.getGattVersion()));
        if (gattVersionCommand == null || gattVersionCommand.length == 0) {
            return new byte[0];
        }
        requestDataV1[0] = gattVersionCommand[0];
        // Here the length covers the signature alone. For example, a 64-byte signature gives 0x40
        // and a 66-byte plaintext.
        requestDataV1[1] = (byte)signLength;
        System.arraycopy(signByte, 0, requestDataV1, 2, signLength);
        return requestDataV1;
    }
}
