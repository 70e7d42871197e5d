/*
 * Encrypts a certificate for delivery to the vehicle (id 0xC2). setData stores the raw bytes and
 * setVin stores the VIN, and proto2byte passes both to DKTAHelper.pkiEncrypt. It returns the
 * ciphertext, or an empty array when encryption fails. Responses are not parsed, and the resend
 * manager allows zero resends with a 10000 interval.
 */
package com.quariria.key.ble.bean.send;

import com.quariria.key.ble.bean.BleResendManager;
import com.quariria.key.ble.bean.BleWholeProtocol;
import com.quariria.key.ble.bean.IBaseProtocol;
import com.quariria.key.ble.bean.IResendProtocol;
import com.quariria.key.ble.bean.recv.BlePKISendCertResponse;
import com.quariria.key.business.command.annotation.CommandProtocol;
import com.quariria.key.business.command.annotation.GattProtocol;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.security.DKTAHelper;
import com.quariria.key.security.bean.ResponseConfig;
import com.quariria.key.tools.ByteTools;

/**
 * \~chinese
 * PKI体系，下发证书到车端请求
 *
 * \~english
 * PKI system, requested for issuing certificates to vehicles.
 */
@CommandProtocol(gattProtocolArray = {
        @GattProtocol(messageId = (byte) 0xC2)
}, description = "PKI体系，下发证书到车端请求", responseClass = BlePKISendCertResponse.class)
public class BlePKISendCertRequest implements IBaseProtocol, IResendProtocol {
    private String vin = "";
    // Defaults to an empty array, so calling proto2byte before setData encrypts an empty input
    // rather than null.
    private byte[] data = new byte[0];

    private String getVin() {
        return vin;
    }

    public void setVin(String vin) {
        this.vin = vin;
    }


    /**
     * 保存原始数据，在{@link #proto2byte()}中加密后返回
     */
    public void setData(byte[] aData){
        // Keeps the caller's array reference, so any later change to that array by the caller
        // alters what proto2byte encrypts.
        data = aData;
    }

    public byte[] getData(){
        return data;
    }

    @Override
    public byte[] proto2byte() {
        byte[] res = new byte[0];
        ResponseConfig responseConfig = DKTAHelper.getInstance().pkiEncrypt(getVin(),getData());
        // Only on success is the ciphertext logged and returned. A failure logs the response and
        // returns the empty default.
        if (responseConfig.isSuccess()) {
            res = (byte[]) responseConfig.getResData();
            LogUtils.d(BlePKISendCertRequest.class,ByteTools.hexBytes2String(res));
        }else{
            LogUtils.e(this,responseConfig.toString());
        }
        return res;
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
        // Lazily built. The zero-resend count and the 10000 interval are applied on every call.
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
