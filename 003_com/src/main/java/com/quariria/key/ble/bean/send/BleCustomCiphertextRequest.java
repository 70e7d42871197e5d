/*
 * When proto2byte is called, hands business-layer plaintext and a VIN to
 * DKTAHelper.requestSessionKey and returns the resulting ciphertext as the payload. A failed
 * crypto step yields an empty payload instead of an exception. The resend manager allows no
 * resends and waits 5 seconds between attempts.
 */
package com.quariria.key.ble.bean.send;

import com.quariria.key.ble.bean.BleResendManager;
import com.quariria.key.ble.bean.BleWholeProtocol;
import com.quariria.key.ble.bean.IBaseProtocol;
import com.quariria.key.ble.bean.IResendProtocol;
import com.quariria.key.ble.bean.recv.BleCustomCiphertextResponse;
import com.quariria.key.business.customdata.annotation.ProtocolMessage;
import com.quariria.key.business.customdata.annotation.ProtocolParam;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.crypto.DKTAHelper;
import com.quariria.key.crypto.result.Result;
import com.quariria.key.tools.ByteTools;

@ProtocolMessage(protocol = BleCustomCiphertextResponse.class, params = {
        @ProtocolParam(sequence = 1, flags = (byte) 0xE1)
})
public class BleCustomCiphertextRequest implements IBaseProtocol, IResendProtocol {

    private String vin;

    private byte[] data;

    /**
     * @param vin  key vin非key 只为了获取数据使用
     * @param data 业务数据交易层原文
     */
    public BleCustomCiphertextRequest(String vin, byte[] data) {
        this.vin = vin;
        // proto2byte encrypts this array on every call, so calling it twice repeats the crypto
        // request.
        this.data = ByteTools.cloneBytes(data);
    }

    @Override
    public void byte2proto(byte[] data, int sn, String vin) {
        //子类未实现该方法
    }

    @Override
    public byte[] proto2byte() {

        // A null payload becomes a single zero byte, so requestSessionKey always receives at least
        // one byte.
        if (this.data == null) {
            this.data = new byte[]{0};
        }

        // Stays empty when the result is unsuccessful or the call throws, so callers get a
        // zero-length array instead of an error.
        byte[] custom = new byte[0];

        try {
            Result result = DKTAHelper.getInstance().requestSessionKey(vin, this.data);//交易层业务数据
            if (result.isSuccess()) {
                custom = (byte[]) result.getData();
            } else {
                LogUtils.e(this, "package custom data failed " + result.toString());
            }
        } catch (Exception e) {
            LogUtils.e(this, "package custom data error " + e.toString());
        }

        return custom;
    }

    /******************************************************* 重发逻辑 ********************************************************************/
    private BleResendManager resendManager = null;

    @Override
    public BleResendManager getResendManager() {

        // Created on the first call; later calls return the same instance.
        if (this.resendManager == null) {
            this.resendManager = new BleResendManager() {
                @Override
                public void receiveProto(BleWholeProtocol mRequest, BleWholeProtocol mResponse) {
                }
            };
        }

        // Set again on every call, so zero resends and 5000 ms spacing override any change made to
        // the returned manager in between.
        this.resendManager.setMaxResendCount(0);
        this.resendManager.setSpiltTime(5 * 1000L);

        return this.resendManager;
    }

}
