/*
 * Parses a secure-authentication reply. After the base header, the payload goes with the VIN to
 * DKTAHelper.verifyCertificate, and the bytes it returns are kept in data. An empty payload or a
 * failed check throws BleException(302).
 */
package com.quariria.key.ble.bean.recv;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.quariria.key.ble.bean.BleWholeProtocol;
import com.quariria.key.business.customdata.annotation.ProtocolMessage;
import com.quariria.key.business.customdata.annotation.ProtocolParam;
import com.quariria.key.components.dependence.error.BleException;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.crypto.DKTAHelper;
import com.quariria.key.crypto.result.Result;
import com.quariria.key.tools.ByteTools;

/**
 * 安全认证回复
 */
@ProtocolMessage(params = {
        @ProtocolParam(flags = (byte)0x90)})
public class BleAuthResponse extends BleBaseResponse {

    private byte[] data = null;

    public BleAuthResponse() {
    }

    @Override
    public void byte2proto(byte[] body, int bodyBegin, String vin) throws BleException {
        super.byte2proto(body, bodyBegin, vin);

        // 需要偏移 6个字节 BleWholeProtocol.HEAD_LENGTH
        int len = body.length - (bodyBegin + BleWholeProtocol.HEAD_LENGTH);
        // len is what remains after bodyBegin and the 6 response-header bytes; zero or negative
        // means there is no payload.
        if(len > 0) {
            byte[] res = new byte[len];
            System.arraycopy(body, bodyBegin + BleWholeProtocol.HEAD_LENGTH, res, 0, len);

            LogUtils.i(this,"auth Data = " + ByteTools.hexBytes2String(res));

            //交给 sdk 校验认证数据
            Result sdkResult = DKTAHelper.getInstance().verifyCertificate(vin, res);
            LogUtils.i(BleAuthResponse.class, "data:BleAuthResponse packageSessionAuth :" + sdkResult.isSuccess());

            if(sdkResult.isSuccess()){

                // A null result throws NullPointerException here, which this method does not
                // catch; BleWholeProtocol turns it into 302. The bytes are copied into a fresh
                // array, so later changes to the SDK's array do not reach data.
                byte[] byteBody = (byte[]) sdkResult.getData();
                data = new byte[byteBody.length];
                System.arraycopy(byteBody,0,data,0,byteBody.length);
                LogUtils.i(BleAuthResponse.class, "data:BleAuthResponse:" + ByteTools.hexBytes2String(data));

            }else {
                LogUtils.e(BleAuthResponse.class, "data:BleAuthResponse err :" + ByteTools.hexBytes2String(res));
                throw new BleException(302);
            }

        } else {
            LogUtils.e(BleAuthResponse.class, "auth onReceivePack data is Empty");
            throw new BleException(302);
        }

    }

    /**
     * 获取参数信息
     *
     * @return 参数信息
     */
    public byte[] getData() {
        return ByteTools.cloneBytes(data);
    }

    /**
     * 设置帧数据信息
     *
     * @param data 帧数据信息
     */
    public void setData(byte[] data) {
        this.data = ByteTools.cloneBytes(data);
    }

    @NonNull
    @Override
    public String toString() {

        // Gson serializes the instance fields, inherited ones included, so the output shows data
        // alongside the base header values; the static lastRes is left out.
        Gson gson = new Gson();
        return gson.toJson(this);
    }
}
