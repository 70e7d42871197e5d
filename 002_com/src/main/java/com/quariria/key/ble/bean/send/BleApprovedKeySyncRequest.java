/*
 * Packs the signature of an approved-key list into a command and encrypts it for one vehicle
 * before sending. The VIN, which cannot be empty, is fixed at construction; the key list is set
 * afterwards. proto2byte builds a plaintext of type byte, length and signature bytes, then
 * encrypts it with DKTAHelper.packageCmd. It logs both the plaintext and the ciphertext.
 */
package com.quariria.key.ble.bean.send;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.quariria.key.ble.bean.IBaseProtocol;
import com.quariria.key.ble.bean.recv.BleApprovedKeySyncResponse;
import com.quariria.key.business.command.annotation.CommandProtocol;
import com.quariria.key.business.command.annotation.GattProtocol;
import com.quariria.key.components.implementation.http.response.bean.ApprovedKeyList;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.config.SDKConfigManager;
import com.quariria.key.config.vehiclecommand.special.SpecialCommand;
import com.quariria.key.security.DKTAHelper;
import com.quariria.key.security.bean.ResponseConfig;
import com.quariria.key.tools.ByteTools;

@CommandProtocol(gattProtocolArray = @GattProtocol(messageId = 6)
        , responseClass = BleApprovedKeySyncResponse.class
        , description = "批准钥匙列表同步")
public class BleApprovedKeySyncRequest implements IBaseProtocol {
    private String vin;
    private ApprovedKeyList keyList; //批准钥匙列表

    /**
     * A null or empty VIN throws IllegalArgumentException, so every instance carries a VIN for
     * packageCmd.
     */
    public BleApprovedKeySyncRequest(String vin) {
        if (TextUtils.isEmpty(vin))
            throw new IllegalArgumentException("传参不合法");

        this.vin = vin;
    }

    public void setKeyList(ApprovedKeyList keyList) {
        this.keyList = keyList;
    }

    @Override
    public void byte2proto(byte[] protoData, int protoIndex, String vin) {
        //发送的pack对象，不需要实现此方法
    }

    @Override
    public byte[] proto2byte() {
        byte[] command = packageData();
        byte[] result = new byte[0];
        // If encryption fails, result stays as the empty array created above, and that empty array
        // is what gets sent.
        ResponseConfig responseConfig = DKTAHelper.getInstance().packageCmd(vin, command);
        if (responseConfig.isSuccess()) {
            result = (byte[]) responseConfig.getResData(); //加密后的指令
        }

        LogUtils.d(BleApprovedKeySyncRequest.class, "批准钥匙列表同步指令组装：" + "\n明文：" +
                ByteTools.hexBytes2String(command) + "\n密文：" + ByteTools.hexBytes2String(result));

        return result;
    }

    private byte[] packageData() {
        // Without a key list the plaintext is empty, yet proto2byte still passes that empty array
        // to packageCmd.
        if (null == keyList) {
            return new byte[0];
        }
        byte[] signValue = ByteTools.hexStringToBytes(keyList.getSignValue()); //签名
        short signValueLength = (short) signValue.length;
        // Type byte plus length byte plus signature. A 64-byte signature gives 66 bytes: [type,
        // 0x40, sig0..sig63].
        byte[] wholeData = new byte[2 + signValueLength];
        int index = 0;
        // The command type is looked up by id 1411 for the current GATT version, and only its
        // first byte is used.
        String commandType = SpecialCommand.getValue(1411, SDKConfigManager.getGattVersion());
        wholeData[index++] = ByteTools.hexStringToBytes(commandType)[0];
        wholeData[index++] = (byte) signValueLength;
        System.arraycopy(signValue, 0, wholeData, index, signValueLength);
        return wholeData;
    }

    @NonNull
    @Override
    public String toString() {
        // Gson serializes the fields, so the VIN and the key list appear in full in the string.
        return new Gson().toJson(this);
    }
}
