/*
 * Completes the PKI activation authentication step. byte2proto passes the bytes after a six-byte
 * header, together with the vin, to DKTAHelper.requestSessionWithSERootCert. It reduces the
 * outcome to authResultCode, which isSuccess tests for 0. No decoding outcome throws here; each
 * failure becomes a nonzero code.
 */
package com.quariria.key.ble.bean.recv;

import com.quariria.key.business.command.annotation.CommandProtocol;
import com.quariria.key.business.command.annotation.GattProtocol;
import com.quariria.key.components.dependence.error.BleException;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.security.DKTAHelper;
import com.quariria.key.security.bean.ResponseConfig;
import com.quariria.key.tools.ByteTools;

@CommandProtocol(gattProtocolArray = @GattProtocol(messageId = -112), description = "PKI激活阶段身份认证请求响应体")
public class BlePKIActivateAuthResponse extends BleBaseResponse {

    /**
     * 0 on success, the helper's error code on failure, or 1026 for an empty payload; it reads 0
     * until byte2proto assigns it, so it is meaningful only after parsing.
     */
    private int authResultCode;

    @Override
    public void byte2proto(byte[] eBytes, int pos, String vin) throws BleException {
        super.byte2proto(eBytes, pos, vin);
        pos += 6;
        // E.g. 20 bytes with pos 0 give copyLen 14; zero or less takes the 1026 branch.
        int copyLen = eBytes.length - pos - 0;
        if (copyLen > 0) {
            //decode bean data
            byte data[] = new byte[copyLen];
            System.arraycopy(eBytes, pos, data, 0, copyLen);
            LogUtils.i(this, "pki activate auth result = " + ByteTools.hexBytes2String(data));
            ResponseConfig entity = DKTAHelper.getInstance().requestSessionWithSERootCert(vin, data);
            LogUtils.i(this, "pki activate requestSessionWithSERootCert result :" + entity.isSuccess());
            if (entity.isSuccess()) {
                authResultCode = 0x00;
            } else {
                authResultCode = entity.getErrorCode();
            }
        } else {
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
}
