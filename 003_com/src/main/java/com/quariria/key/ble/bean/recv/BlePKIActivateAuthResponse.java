/*
 * Handles the PKI activation auth reply. The payload after the 6-byte reply header goes to
 * DKTAHelper.requestSessionWithSERootCert, and the outcome is stored as authResultCode rather than
 * thrown. isSuccess reads that code, and 0 means the session was set up.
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
 * PKI激活认证request认证结果返回
 *
 */
@ProtocolMessage(params = @ProtocolParam(flags = -112))
public class BlePKIActivateAuthResponse extends BleBaseResponse {

    /**
     * Holds 0 on success, the helper's error code on failure, or 0x402 when no payload follows the
     * header; it stays 0 if byte2proto is never called.
     */
    private int authResultCode;

    @Override
    public void byte2proto(byte[] data, int idx, String identify) throws BleException {
        super.byte2proto(data, idx, identify);
        // 跳过6字节应答头
        idx += 6;
        int dataLength = data.length - idx;

        if (dataLength > 0) {
            byte[] bytes = new byte[dataLength];
            System.arraycopy(data, idx, bytes, 0, dataLength);

            LogUtils.i(this, "pki activate auth result = " + ByteTools.hexBytes2String(bytes));
            Result result = DKTAHelper.getInstance().requestSessionWithSERootCert(identify, bytes);
            LogUtils.i(this, "pki activate requestSessionWithSERootCert result :" + result.isSuccess());


            if (result.isSuccess()) {
                authResultCode = 0;
            } else {
                // A failure is kept as a code, so callers branch on getAuthResultCode instead of
                // catching an exception.
                authResultCode = result.getCode();
            }
        } else {
            // An empty payload is reported through the code as 0x402 instead of being thrown.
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
}
