/*
 * Encrypts a ready-made vehicle control command, made of a command code and its parameters, for
 * one VIN with DKTAHelper.provisionKey. The constructor is the only place both fields are set, so
 * proto2byte always works with a non-empty VIN and command.
 */
package com.quariria.key.ble.bean.send;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.quariria.key.ble.bean.IBaseProtocol;
import com.quariria.key.ble.bean.recv.BlePKIVehicleControlResponse;
import com.quariria.key.business.customdata.annotation.ProtocolMessage;
import com.quariria.key.business.customdata.annotation.ProtocolParam;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.crypto.DKTAHelper;
import com.quariria.key.crypto.result.Result;
import com.quariria.key.tools.ByteTools;

/**
 * 车控请求
 */
@ProtocolMessage(params = @ProtocolParam(flags = 4), protocol = BlePKIVehicleControlResponse.class)
public class BlePKIVehicleControlRequest implements IBaseProtocol {
    /**
     * 安全体vin
     */
    private String vin;

    /**
     * 请求数据： 指令码+指令参数
     */
    private byte[] commandData;

    /**
     * 构造请求
     *
     * @param vin         安全体vin
     * @param commandData 指令码 + 指令参数
     */
    public BlePKIVehicleControlRequest(String vin, byte[] commandData) {
        // A null or empty VIN, or null or empty command data, throws IllegalArgumentException
        // before any field is assigned.
        if (TextUtils.isEmpty(vin) || commandData == null || commandData.length == 0) {
            throw new IllegalArgumentException("车控指令传参不合法");
        }

        this.vin = vin;
        this.commandData = commandData;
    }

    @Override
    public void byte2proto(byte[] data, int offset, String version) {
        //do nothing here
    }

    @Override
    public byte[] proto2byte() {
        Result result = DKTAHelper.getInstance().provisionKey(this.vin, this.commandData);
        // Stays empty when encryption fails; the debug log below then shows an empty ciphertext
        // next to the plaintext.
        byte[] encData = new byte[0];
        if (result.isSuccess()) {
            encData = (byte[]) result.getData();
        }
        LogUtils.d(BlePKIVehicleControlRequest.class, "车控指令组装：\n" +
                "明文：" + ByteTools.hexBytes2String(this.commandData) +
                "\n密文：" + ByteTools.hexBytes2String(encData));
        return encData;
    }

    @NonNull
    @Override
    public String toString() {
        // The Gson output includes the VIN and the raw command bytes.
        return new Gson().toJson(this);
    }
}
