/*
 * Wraps an already built vehicle-control command and encrypts it for one vehicle with
 * DKTAHelper.pkiEncrypt, adding no framing of its own.
 */
package com.quariria.key.ble.bean.send;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.quariria.key.ble.bean.IBaseProtocol;
import com.quariria.key.ble.bean.recv.BlePKIVehicleControlResponse;
import com.quariria.key.business.command.annotation.CommandProtocol;
import com.quariria.key.business.command.annotation.GattProtocol;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.security.DKTAHelper;
import com.quariria.key.security.bean.ResponseConfig;
import com.quariria.key.tools.ByteTools;

@CommandProtocol(
        gattProtocolArray = {
                @GattProtocol(messageId = 0x04)
        },
        responseClass = BlePKIVehicleControlResponse.class,
        description = "PKI车控指令"
)
public class BlePKIVehicleControlRequest implements IBaseProtocol {

    private String vin;
    private byte[] commandData;

    public BlePKIVehicleControlRequest(String vin, byte[] commandData) {
        // Validation happens only here, so every instance holds a non-empty vin and at least one
        // command byte; bad input fails fast with IllegalArgumentException.
        if (TextUtils.isEmpty(vin) || null == commandData || commandData.length == 0) {
            throw new IllegalArgumentException("车控指令传参不合法");
        }
        this.vin = vin;
        this.commandData = commandData;
    }

    @Override
    public void byte2proto(byte[] wholeData, int startIndex, String vin) {

    }

    @Override
    public byte[] proto2byte() {
        byte[] result = new byte[0];

        // commandData is encrypted exactly as supplied, with no header or length added; a failed
        // encryption leaves the empty result.
        ResponseConfig responseConfig = DKTAHelper.getInstance().pkiEncrypt(vin, commandData);

        if (responseConfig.isSuccess()) {
            result = (byte[]) responseConfig.getResData();
        }
        // Logs plaintext and ciphertext in hex; after a failed encryption the ciphertext part is
        // empty, matching the returned array.
        LogUtils.d(BlePKIVehicleControlRequest.class, "车控指令组装：\n" +
                "明文：" + ByteTools.hexBytes2String(commandData) + "\n" +
                "密文：" + ByteTools.hexBytes2String(result));
        return result;
    }


    @NonNull
    @Override
    public String toString() {
        Gson gson = new Gson();
        return gson.toJson(this);
    }
}
