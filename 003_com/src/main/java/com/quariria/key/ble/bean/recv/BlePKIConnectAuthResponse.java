/*
 * Handles the PKI connect-auth reply in two steps. First, getErrorCode reads the reply header
 * itself; an error code of 0x56 is stored and ends decoding. Otherwise, the payload after the
 * 6-byte header goes to DKTAHelper.requestSessionCert. Success or failure is kept in
 * authResultCode for isSuccess to read, and nothing is thrown.
 */
package com.quariria.key.ble.bean.recv;

import com.quariria.key.business.customdata.annotation.ProtocolMessage;
import com.quariria.key.business.customdata.annotation.ProtocolParam;
import com.quariria.key.components.dependence.error.BleException;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.crypto.DKTAHelper;
import com.quariria.key.crypto.result.Result;
import com.quariria.key.tools.ByteTools;

/**
 * PKI认证request认证结果返回
 *
 */
@ProtocolMessage(params = @ProtocolParam(flags = -112))
public class BlePKIConnectAuthResponse extends BleBaseResponse {

    private int authResultCode;

    @Override
    public void byte2proto(byte[] data, int idx, String identify) throws BleException {
        // This pre-read runs before super.byte2proto, so a 0x56 reply returns before the base
        // parse and the payload handling run.
        int errorCode = getErrorCode(data, idx);
        if (errorCode == 0x56) {
            //认证返回异常
            authResultCode = errorCode;
            return;
        }
        super.byte2proto(data, idx, identify);
        // 跳过6字节应答头
        idx += 6;
        int dataLength = data.length - idx;

        if (dataLength > 0) {
            byte[] bytes = new byte[dataLength];
            System.arraycopy(data, idx, bytes, 0, dataLength);
            Result result = DKTAHelper.getInstance().requestSessionCert(identify, bytes);
            if (result.isSuccess()) {
                authResultCode = 0;
            } else {
                authResultCode = result.getCode();
            }
        } else {
            // When no payload follows the header, this is reported as 0x402.
            authResultCode = 0x402;
            LogUtils.e(this, "auth onReceivePack data is Empty");
        }
    }

    public boolean isSuccess() {
        if (getAuthResultCode() == 0) {
            return true;
        }
        return false;
    }

    public int getAuthResultCode() {
        return authResultCode;
    }

    /**
     * Reads the 6-byte header: a 2-byte serial code, then one byte each for answer id, stage, res
     * and error code, each stored through the base setters. It reads data[idx + 5], so the frame
     * needs at least idx + 6 bytes or the array read throws.
     */
    public int getErrorCode(byte[] data, int idx) {
        int index = idx;
        setAnswerSerialCode(ByteTools.getShort(data, index));
        index = index + 2;
        setAnswerId(data[index]);
        index = index + 1;
        setStage(data[index]);
        index = index + 1;
        setRes(data[index]);

        index = index + 1;
        setErrCode(data[index]);
        return getErrCode();
    }
}
