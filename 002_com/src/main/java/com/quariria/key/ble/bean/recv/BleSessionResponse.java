/*
 * Handles the session-key negotiation reply. The payload following the base frame is passed with
 * the VIN to DKTAHelper.parseSessionAuth. Nothing from it is stored on this object, and success is
 * only logged. An empty payload or a failed parse goes to onProtocolParseError, and the raw
 * payload is logged in hex on failure. proto2byte returns an empty array, so the class only
 * decodes.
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

@CommandProtocol(gattProtocolArray = {@GattProtocol(messageId = -112)},
        description = "会话秘钥协商响应体")
public class BleSessionResponse extends BleBaseResponse {
    @Override
    public void byte2proto(byte[] protoData, int protoIndex, String vin) throws BleException {
        // The base class parses with the caller's index before the local copy is advanced 6 bytes.
        super.byte2proto(protoData, protoIndex, vin);
        protoIndex = 6 + protoIndex;

        // Example: an 8-byte frame with protoIndex 0 passes bytes 6 and 7 to parseSessionAuth. A
        // frame of 6 bytes or fewer takes the empty branch.
        int len = protoData.length - protoIndex;

        if (len > 0) {
            byte[] dataEn = new byte[len];
            System.arraycopy(protoData, protoIndex, dataEn, 0, len);
            ResponseConfig responseConfig = DKTAHelper.getInstance().parseSessionAuth(vin, dataEn);
            LogUtils.i(this, "parseSessionAuth:" + responseConfig.isSuccess());
            if (responseConfig.isSuccess()) {
                LogUtils.i(this, "parseSessionAuth parse success");
            } else {
                LogUtils.e(this, "parseSessionAuth err : " + ByteTools.hexBytes2String(dataEn));
                onProtocolParseError("会话建立失败！");
            }
        } else {
            LogUtils.e(this, "onReceivePack data is Empty");
            onProtocolParseError("会话建立失败，数据为空");
        }

    }

    @Override
    public byte[] proto2byte() {
        return new byte[0];
    }

    @NonNull
    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
