/*
 * Builds the outgoing vehicle-control message for GATT message id 0x04, with
 * BleVehicleControlResponse as its reply type. The constructor checks the VIN and command bytes up
 * front. proto2byte hands both to DKTAHelper.packageCmd and sends whatever bytes come back;
 * incoming bytes are never parsed here.
 */
package com.quariria.key.ble.bean.send;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.quariria.key.ble.bean.IBaseProtocol;
import com.quariria.key.ble.bean.recv.BleVehicleControlResponse;
import com.quariria.key.business.command.annotation.CommandProtocol;
import com.quariria.key.business.command.annotation.GattProtocol;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.security.DKTAHelper;
import com.quariria.key.security.bean.ResponseConfig;
import com.quariria.key.tools.ByteTools;

/**
 * Description: 车控指令
 */
@CommandProtocol(
        gattProtocolArray = {
                @GattProtocol(messageId = 0x04)
        },
        responseClass = BleVehicleControlResponse.class,
        description = "车控指令"
)
public class BleVehicleControlRequest implements IBaseProtocol {

    private String vin;
    private byte[] commandData;

    // Throws IllegalArgumentException when the VIN is null or empty, or the command is null or has
    // zero length, so proto2byte can rely on both being present.
    public BleVehicleControlRequest(String vin, byte[] commandData) {
        if(TextUtils.isEmpty(vin) || null == commandData || commandData.length == 0) {
            throw new IllegalArgumentException("车控指令传参不合法");
        }
        this.vin = vin;
        this.commandData = commandData;
    }

    @Override
    public void byte2proto(byte[] pValue, int pOffset, String vin) {}

    @Override
    public byte[] proto2byte() {
        ResponseConfig rc = DKTAHelper.getInstance().packageCmd(vin,commandData);
        // When packageCmd reports failure, the message is a zero-length array rather than null,
        // and the log below still runs with an empty second hex dump.
        byte[] data = new byte[0];
        if(rc.isSuccess()){
            data = (byte[]) rc.getResData();
        }

        LogUtils.d(BleVehicleControlRequest.class,"车控指令组装：\n明文：" + ByteTools.hexBytes2String(commandData) + "\n密文：" + ByteTools.hexBytes2String(data));
        return data;

    }

    @NonNull
    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
