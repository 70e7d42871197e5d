/*
 * Builds the command that syncs the approved key list to the vehicle. The caller constructs it
 * with a non-empty VIN and then sets the key list. proto2byte packs the list's signature into a
 * tagged plaintext and encrypts it with DKTAHelper's session key for that VIN. Both the plaintext
 * and the encrypted bytes are logged, and an empty array is sent when encryption fails.
 */
package com.quariria.key.ble.bean.send;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.quariria.key.ble.bean.IBaseProtocol;
import com.quariria.key.ble.bean.recv.BleApprovedKeySyncResponse;
import com.quariria.key.business.customdata.annotation.ProtocolMessage;
import com.quariria.key.business.customdata.annotation.ProtocolParam;
import com.quariria.key.components.implementation.http.response.bean.ApprovedKeyList;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.config.SDKConfigManager;
import com.quariria.key.config.vehiclecommand.special.SpecialCommand;
import com.quariria.key.crypto.DKTAHelper;
import com.quariria.key.crypto.result.Result;
import com.quariria.key.tools.ByteTools;

/**
 * 批准的钥匙列表同步
 *
 */

@ProtocolMessage(
    params = {@ProtocolParam(flags = 6)},
    protocol = BleApprovedKeySyncResponse.class
)

public class BleApprovedKeySyncRequest implements IBaseProtocol{
    private String vin;
    private ApprovedKeyList keyList;

    public BleApprovedKeySyncRequest(String vin) {
        // A null or empty VIN fails here, so every instance carries a VIN for the key lookup.
        if (TextUtils.isEmpty(vin)) {
            throw new IllegalArgumentException("");
        }
        this.vin = vin;
    }

    public void setKeyList(ApprovedKeyList list) {
        this.keyList = list;
    }

    @Override
    public void byte2proto(byte[] data, int index, String deviceit) {
        //do nothing
    }


    @Override
    public byte[] proto2byte() {
        //获取明文
        //获取密文
        byte[] dataResult = packageData();
        Result<byte[]> result = DKTAHelper.getInstance().requestSessionKey(vin, dataResult);
        byte[] encryptData = new byte[0];
        // On failure encryptData stays an empty array, so the caller receives zero bytes rather
        // than an exception.
        if (result.isSuccess()) {
            encryptData = result.getData();
        }
        LogUtils.d(BleApprovedKeySyncRequest.class, "批准钥匙列表同步指令组装：\n明文："
                + ByteTools.hexBytes2String(dataResult) + "" + ByteTools.hexBytes2String(encryptData));
        return encryptData;
    }

    private byte[] packageData() {
        // Without a key list the plaintext is empty, and that empty array is still handed to
        // encryption.
        if (keyList == null) {
            return new byte[0];
        }
        byte[] approvedKeyByte = ByteTools.hexStringToBytes(keyList.getSignValue());
        short approvedKeyLength = (short)approvedKeyByte.length;
        byte[] requestData = new byte[approvedKeyLength + 2];
        // Only the first byte of the configured command hex is used, as the tag at position 0.
        byte[] gattNewVersionCommand = ByteTools.hexStringToBytes(SpecialCommand.getValue(1411, SDKConfigManager.getGattVersion()));
        requestData[0] = gattNewVersionCommand[0];
        // The length byte keeps the low eight bits of the signature length. For example, a 64-byte
        // signature gives 0x40 and a 66-byte plaintext.
        requestData[1] = (byte)approvedKeyLength;
        //在此拷贝批准钥匙列表的签名
        System.arraycopy(approvedKeyByte, 0, requestData, 2, approvedKeyLength);

        return requestData;
    }

    @Override
    @NonNull
    public String toString() {
        Gson gson = new Gson();
        return gson.toJson(this);
    }
}
