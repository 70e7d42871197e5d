/*
 * Builds the connection authentication request. Its payload is produced once, in the constructor,
 * by DKTAHelper.requestAuthWithCert for the given VIN. proto2byte returns that stored result
 * unchanged, so calling setVin after construction does not alter what is sent. Callers can use
 * isValidRequest to detect a failed authentication step before sending. The resend manager allows
 * zero resends, with a 10000 interval.
 */
package com.quariria.key.ble.bean.send;

import com.quariria.key.ble.bean.BleResendManager;
import com.quariria.key.ble.bean.BleWholeProtocol;
import com.quariria.key.ble.bean.IBaseProtocol;
import com.quariria.key.ble.bean.IResendProtocol;
import com.quariria.key.ble.bean.recv.BlePKIConnectAuthResponse;
import com.quariria.key.business.command.annotation.CommandProtocol;
import com.quariria.key.business.command.annotation.GattProtocol;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.security.DKTAHelper;
import com.quariria.key.security.bean.ResponseConfig;
import com.quariria.key.tools.ByteTools;

/**
 * \~chinese
 * PKI体系，发送连接的认证请求
 *
 * \~english
 * PKI system, authentication request sent for connections.
 */
@CommandProtocol(gattProtocolArray = {
        @GattProtocol(messageId = (byte) 0x02)
}, description = "PKI体系，连接的认证请求", responseClass = BlePKIConnectAuthResponse.class)
public class BlePKIConnectAuthRequest implements IBaseProtocol, IResendProtocol {
    private String vin = "";
    private byte[] realData;

    private String getVin() {
        return vin;
    }

    public void setVin(String vin) {
        this.vin = vin;

    }

    @Override
    public byte[] proto2byte() {
        // Returns the same array reference on every call, and null when the constructor's
        // authentication call failed.
        return encryptData;
    }

    @Override
    public void byte2proto(byte[] data, int startIndex, String vin) {
        // 不解析数据

    }

    // Stays null unless requestAuthWithCert reports success.
    private byte[] encryptData = null;

    public BlePKIConnectAuthRequest(String vin){
        // Must be assigned before the call below, because getVin reads this field to build the
        // authentication data.
        this.vin = vin;
        // 从底层获取数据
        ResponseConfig responseConfig = DKTAHelper.getInstance().requestAuthWithCert(getVin());
        // On failure, only the response is logged and encryptData stays null. Nothing is thrown.
        if (responseConfig.isSuccess()) {
            encryptData = (byte[]) responseConfig.getResData();
            LogUtils.d(BlePKIConnectAuthRequest.class,"requestAuth:"+ByteTools.hexBytes2String(encryptData));
        }else{
            LogUtils.e(this,responseConfig.toString());
        }
    }

    public boolean isValidRequest(){
        // False when the payload is null or zero-length, for example when requestAuthWithCert
        // failed.
        return (encryptData != null) && (encryptData.length > 0);
    }

    private BleResendManager resendManager = null;

    /**
     * 请求超时管理
     */
    @Override
    public BleResendManager getResendManager() {
        // Created on first use. The 10000 interval is twice the 5000 used by the activation and
        // custom ciphertext requests.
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
