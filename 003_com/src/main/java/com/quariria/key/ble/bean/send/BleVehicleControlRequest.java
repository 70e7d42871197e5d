/*
 * Encrypts one vehicle control command for a VIN. The constructor rejects an empty VIN and null or
 * empty command bytes, so proto2byte can assume both are present. proto2byte passes the command
 * bytes unchanged to DKTAHelper.requestSessionKey, returns the encrypted result or an empty array
 * on failure, and logs both forms.
 */
package com.quariria.key.ble.bean.send;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.quariria.key.ble.bean.IBaseProtocol;
import com.quariria.key.ble.bean.recv.BleVehicleControlResponse;
import com.quariria.key.business.customdata.annotation.ProtocolMessage;
import com.quariria.key.business.customdata.annotation.ProtocolParam;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.crypto.DKTAHelper;
import com.quariria.key.crypto.result.Result;
import com.quariria.key.tools.ByteTools;

/**
 * 车控指令
 */
@ProtocolMessage(
        protocol = BleVehicleControlResponse.class,
        params = @ProtocolParam(flags = 4)
)
public class BleVehicleControlRequest implements IBaseProtocol {

    private String vin;
    private byte[] commandData;

    public BleVehicleControlRequest(String vin, byte[] data) {
        // Rejecting bad input here throws IllegalArgumentException at construction instead of
        // producing an empty frame later.
        if (TextUtils.isEmpty(vin) || data == null || data.length == 0) {
            throw new IllegalArgumentException("车控指令传参不合法");
        }
        this.vin = vin;
        // The array is kept by reference, so changes by the caller before sending alter the
        // command.
        this.commandData = data;
    }

    @Override
    public void byte2proto(byte[] encodeData, int frameCount, String vin) {
    }

    @SuppressWarnings("Annotator")
    @Override
    public byte[] proto2byte() {
        Result result = DKTAHelper.getInstance().requestSessionKey(vin, commandData);
        byte[] abc = new byte[0];
        if (result.isSuccess()) {
            abc = (byte[]) result.getData();
        }
        // When encryption fails, the ciphertext in this log is the empty array.
        LogUtils.d(BleVehicleControlRequest.class, "车控指令组装：\n明文：" + ByteTools.hexBytes2String(commandData)
                + "\n密文：" + ByteTools.hexBytes2String(abc));
        return abc;
    }

    @NonNull
    @Override
    public String toString() {
        // Gson serializes both fields, including the plaintext command bytes.
        return new Gson().toJson(this);
    }
}
