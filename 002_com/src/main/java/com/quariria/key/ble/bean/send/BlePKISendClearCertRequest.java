/*
 * Sends a certificate to the vehicle unencrypted (id 0xC3). setData logs the bytes as hex and
 * stores them, and proto2byte returns that array exactly as stored. Incoming data is not parsed.
 * The resend manager allows zero resends with a 10000 interval.
 */
package com.quariria.key.ble.bean.send;

import com.quariria.key.ble.bean.BleResendManager;
import com.quariria.key.ble.bean.BleWholeProtocol;
import com.quariria.key.ble.bean.IBaseProtocol;
import com.quariria.key.ble.bean.IResendProtocol;
import com.quariria.key.ble.bean.recv.BlePKISendClearCertResponse;
import com.quariria.key.business.command.annotation.CommandProtocol;
import com.quariria.key.business.command.annotation.GattProtocol;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.tools.ByteTools;

/**
 * \~chinese
 * PKI体系，下发明文证书到车端请求
 * 
 * \~english
 * PKI system, downloading plain text certificates to vehicles.
 */
@CommandProtocol(gattProtocolArray = {
        @GattProtocol(messageId = (byte) 0xC3)
}, description = "PKI体系，下发明文证书到车端请求" , responseClass = BlePKISendClearCertResponse.class)
public class BlePKISendClearCertRequest implements IBaseProtocol, IResendProtocol {
    private String vin = "";
    // Empty by default, so sending before setData produces a zero-length payload.
    private byte[] data = new byte[0];

    private String getVin() {
        return vin;
    }

    public void setVin(String vin) {
        this.vin = vin;
    }


    /**
     * 保留待下发的明文数据
     */
    public void setData(byte[] aData){
        // The whole payload is logged in hex before it is stored, because it travels as plaintext.
        LogUtils.d("下发明文证书",ByteTools.hexBytes2String(aData));
        data = aData;
    }

    public byte[] getData(){
        return data;
    }
    @Override
    public byte[] proto2byte() {
        // Returns the stored reference itself, with no encryption or framing, so it is null if
        // setData was given null.
        return getData();
    }

    @Override
    public void byte2proto(byte[] data, int startIndex, String vin) {
        // 不解析数据
    }

    private BleResendManager resendManager = null;

    /**
     * 请求超时管理
     */
    @Override
    public BleResendManager getResendManager() {
        // Created once per instance. The zero-resend count and the 10000 interval are set again on
        // each call.
        if (null == resendManager) {
            resendManager = new BleResendManager() {
                @Override
                public void receiveProto(BleWholeProtocol bleProtocol, BleWholeProtocol response) {

                }
            };
        }

        // 不进行重发
        resendManager.setMaxResendCount(0);
        // 设置间隔时间
        resendManager.setSpiltTime(10 * 1000);
        return resendManager;
    }


}
