/*
 * Decodes a response under messageId 0x90. The bytes after the six-byte header go with the vin to
 * DKTAHelper.packageSessionAuth, and what it returns is kept as data. Nothing else is read from
 * the payload, so getResult keeps the base value 0.
 */
package com.quariria.key.ble.bean.recv;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.quariria.key.business.command.annotation.CommandProtocol;
import com.quariria.key.business.command.annotation.GattProtocol;
import com.quariria.key.components.dependence.error.BleException;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.security.DKTAHelper;
import com.quariria.key.security.bean.ResponseConfig;
import com.quariria.key.tools.ByteTools;

@CommandProtocol(
        gattProtocolArray = @GattProtocol(messageId = (byte) 0x90),
        description = "身份认证请求响应体")
public class BleAuthResponse extends BleBaseResponse {
    /**
     * packageSessionAuth 生成的认证数据
     */
    private byte[] data = null;

    @Override
    public void byte2proto(byte[] protoData, int protoIndex, String vin) throws BleException {
        super.byte2proto(protoData, protoIndex, vin);

        protoIndex += BODY_HEAD_LEN;
        // A 40-byte array with protoIndex 0 gives an auth payload of 34 bytes.
        int dataLen = protoData.length - protoIndex - 0;

        // An empty payload or a failed packaging both throw BleException 302.
        if (dataLen > 0) {
            final byte[] authResult = new byte[dataLen];
            System.arraycopy(protoData, protoIndex, authResult, 0, authResult.length);

            LogUtils.i(this, "auth Data = " + ByteTools.hexBytes2String(authResult));
            ResponseConfig responseConfig = DKTAHelper.getInstance().packageSessionAuth(vin, authResult);
            LogUtils.i(BleAuthResponse.class, "data:BleAuthResponse packageSessionAuth :" + responseConfig.isSuccess());

            if (responseConfig.isSuccess()) {
                // 解析成功
                byte[] resData = (byte[]) responseConfig.getResData();
                // data gets its own array through arraycopy, so it does not share storage with the
                // array returned by packageSessionAuth.
                data = new byte[resData.length];
                System.arraycopy(resData, 0, data, 0, resData.length);

                LogUtils.i(BleAuthResponse.class, "data:BleAuthResponse length:" + data.length);
            } else {
                // 解析失败
                LogUtils.e(BleAuthResponse.class, "data:BleAuthResponse err :" + ByteTools.hexBytes2String(authResult));
                throw new BleException(302);
            }
        } else {
            LogUtils.e(BleAuthResponse.class, "auth onReceivePack data is Empty");
            throw new BleException(302);
        }
    }

    public byte[] getData() {
        return ByteTools.cloneBytes(data);
    }

    public void setData(byte[] data) {
        this.data = ByteTools.cloneBytes(data);
    }

    @NonNull
    @Override
    public String toString() {
        // Gson serializes the instance fields, including those inherited from BleBaseResponse, but
        // skips static ones such as lastRes.
        return new Gson().toJson(this);
    }
}
