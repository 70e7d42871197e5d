/*
 * Asks DKTAHelper.requestAuthWithSERootCert for an authentication message for the configured VIN
 * and sends those bytes. On failure it logs the result and sends an empty array. The resend
 * manager allows no resends and waits 10 seconds between attempts.
 */
package com.quariria.key.ble.bean.send;

import com.quariria.key.ble.bean.BleResendManager;
import com.quariria.key.ble.bean.BleWholeProtocol;
import com.quariria.key.ble.bean.IBaseProtocol;
import com.quariria.key.ble.bean.IResendProtocol;
import com.quariria.key.ble.bean.recv.BlePKIActivateAuthResponse;
import com.quariria.key.business.customdata.annotation.ProtocolMessage;
import com.quariria.key.business.customdata.annotation.ProtocolParam;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.crypto.DKTAHelper;
import com.quariria.key.crypto.result.Result;

/**
 * 通信枚举：PKI激活认证请求
 *
 */
@ProtocolMessage(protocol = BlePKIActivateAuthResponse.class, params = {
        @ProtocolParam(flags = (byte) 0xC0)
})
public class BlePKIActivateAuthRequest implements IBaseProtocol, IResendProtocol {

    // Empty until setVin is called; proto2byte reads it when it runs.
    private String vin = "";

    private String getVin() {
        return this.vin;
    }

    public void setVin(String vin) {
        this.vin = vin;
    }

    @Override
    public void byte2proto(byte[] data, int sn, String vin) {
        //子类未实现该方法
    }

    @Override
    public byte[] proto2byte() {

        // 拼包
        byte[] result = new byte[0];

        // The returned data is the whole payload; nothing is added around it.
        Result issueReqResult = DKTAHelper.getInstance().requestAuthWithSERootCert(getVin());
        if (issueReqResult.isSuccess()) {
            result = (byte[]) issueReqResult.getData();
        } else {
            LogUtils.e(this, issueReqResult.toString());
        }

        return result;
    }

    /******************************************************* 重发逻辑 ********************************************************************/
    private BleResendManager resendManager = null;

    @Override
    public BleResendManager getResendManager() {

        if (this.resendManager == null) {
            this.resendManager = new BleResendManager() {
                @Override
                public void receiveProto(BleWholeProtocol mRequest, BleWholeProtocol mResponse) {
                }
            };
        }

        //不需要重发
        this.resendManager.setMaxResendCount(0);
        // Set again on every call: zero resends and 10000 ms between attempts, twice the 5000 ms
        // used by most of the other requests here.
        this.resendManager.setSpiltTime(10 * 1000L);

        return this.resendManager;
    }

}
