/*
 * Completes the PKI connection authentication step. byte2proto first reads the six-byte header
 * with getErrorCode and stops with authResultCode 0x56 when the header carries that code.
 * Otherwise it passes the payload and the vin to DKTAHelper.requestSessionWithCert and records 0
 * or the helper's error code. isSuccess checks for code 0.
 */
package com.quariria.key.ble.bean.recv;

import com.quariria.key.business.command.annotation.CommandProtocol;
import com.quariria.key.business.command.annotation.GattProtocol;
import com.quariria.key.components.dependence.error.BleException;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.security.DKTAHelper;
import com.quariria.key.security.bean.ResponseConfig;
import com.quariria.key.tools.ByteTools;

@CommandProtocol(gattProtocolArray = @GattProtocol(messageId = -112), description = "PKI连接阶段身份认证请求响应体")
public class BlePKIConnectAuthResponse extends BleBaseResponse {

    private int authResultCode;

    @Override
    public void byte2proto(byte[] bytes, int pos, String vin) throws BleException {
        int errorCode = getErrorCode(bytes, pos);
        // On 0x56, super.byte2proto is never called and no payload is read; isSuccess is then
        // false.
        if (errorCode == 0x56){
            authResultCode = errorCode;
            return ;
        }

        super.byte2proto(bytes, pos, vin);
        pos += 6;
        // E.g. 20 bytes with pos 0 give copyLen 14.
        int copyLen = bytes.length - pos - 0;
        if (copyLen > 0) {
            //decode bean data
            byte data[] = new byte[copyLen];
            System.arraycopy(bytes, pos, data, 0, copyLen);

            ResponseConfig entity = DKTAHelper.getInstance().requestSessionWithCert(vin, data);

            if (entity.isSuccess()) {
                authResultCode = 0x00;
            } else {
                authResultCode = entity.getErrorCode();
            }
        } else {
            // 1026 marks an empty payload, the same code the activation auth response uses.
            authResultCode = 1026;
            LogUtils.e(this, "auth onReceivePack data is Empty");
        }
    }

    public int getAuthResultCode() {
        return authResultCode;
    }

    public boolean isSuccess() {
        return getAuthResultCode() == 0x00;
    }

    /**
     * Header layout from pos is a two-byte serial code, then one byte each for answer id, stage,
     * res and error code. That accounts for the six bytes skipped later, and each value is stored
     * through the base setters.
     */
    public int getErrorCode(byte[] bytes, int pos) {
        setAnswerSerialCode(ByteTools.getShort(bytes, pos));
        pos += 2;
        setAnswerId(bytes[pos]);

        pos++;
        setStage(bytes[pos]);

        pos++;
        setRes(bytes[pos]);

        pos++;
        setErrCode(bytes[pos]);

        return getErrCode();
    }
}
