/*
 * Builds the encrypted activation certificate-issue request. packageData lays out a 19-byte
 * plaintext frame: one command byte, one length byte, then a fixed 17-byte VIN field. proto2byte
 * passes that frame to DKTAHelper.pkiEncrypt together with the VIN stored by setVin, so setVin
 * must be called before proto2byte. Incoming data is not parsed. getResendManager lazily creates
 * one manager per instance, set to zero resends and a 5000 interval.
 */
package com.quariria.key.ble.bean.send;

import android.text.TextUtils;

import com.quariria.key.ble.bean.BleResendManager;
import com.quariria.key.ble.bean.BleWholeProtocol;
import com.quariria.key.ble.bean.IBaseProtocol;
import com.quariria.key.ble.bean.IResendProtocol;
import com.quariria.key.ble.bean.recv.BlePKIActivateIssueResponse;
import com.quariria.key.business.command.annotation.CommandProtocol;
import com.quariria.key.business.command.annotation.GattProtocol;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.config.SDKConfigManager;
import com.quariria.key.config.vehiclecommand.special.SpecialCommand;
import com.quariria.key.security.DKTAHelper;
import com.quariria.key.security.bean.ResponseConfig;
import com.quariria.key.tools.ByteTools;

/**
 * \~chinese
 * PKI体系，激活的签发证书请求
 *
 * \~english
 * PKI system, issue certificate request for activation.
 */
@CommandProtocol(gattProtocolArray = {
        @GattProtocol(messageId = (byte) 0xC1)
}, description = "PKI体系，激活的签发证书请求", responseClass = BlePKIActivateIssueResponse.class)
public class BlePKIActivateIssueRequest implements IBaseProtocol, IResendProtocol {
    // Defaults to the empty string, so an unset VIN reaches getVinBytes as empty and becomes an
    // all-zero VIN field.
    private String vin = "";

    private String getVin() {
        return vin;
    }

    public void setVin(String vin) {
        this.vin = vin;

    }

    @Override
    public byte[] proto2byte() {
        // If encryption reports failure, result is never replaced, so the unencrypted frame is
        // returned and sent as is.
        byte[] result = packageData();
        LogUtils.d(BlePKIActivateIssueRequest.class,"before encrypt:"+ByteTools.hexBytes2String(result));
        ResponseConfig responseConfig = DKTAHelper.getInstance().pkiEncrypt(getVin(),result);
        LogUtils.d(BlePKIActivateIssueRequest.class,"after encrypt:"+responseConfig.toString());
        if (responseConfig.isSuccess()) {
            result = (byte[]) responseConfig.getResData();
        }else{
            LogUtils.e(this,responseConfig.toString());
        }
        return result;
    }

    private byte[] packageData(){
        final int VIN_LEN = 17;
        // Total frame size is command byte + length byte + 17 VIN bytes = 19.
        final int dataLength = 1 + 1 + VIN_LEN;
        byte[] result = new byte[dataLength];
        byte[] commandValue = ByteTools.hexStringToBytes(SpecialCommand.getValue(SpecialCommand.PKI_ACTIVATE,
                SDKConfigManager.getGattVersion()));
        // When the special-command lookup for the current GATT version gives no bytes, an empty
        // array is returned, and proto2byte then encrypts an empty input.
        if(commandValue.length == 0){
            return new byte[0];
        }
        result[0] = commandValue[0];
        // The length byte always holds 17, whatever the actual VIN length, because the VIN field
        // is padded or truncated to that size.
        result[1] = (byte)VIN_LEN;
        // getVinBytes always returns exactly 17 bytes, so this copy fills indexes 2 to 18 and
        // never overruns the 19-byte frame.
        System.arraycopy(getVinBytes(),0,result,2,VIN_LEN);
        return result;
    }

    private byte[] getVinBytes(){
        final int VIN_LEN = 17;
        byte[] result = new byte[VIN_LEN];
        // A null or empty VIN yields 17 zero bytes rather than an error.
        if(TextUtils.isEmpty(getVin())){
            return result;
        }
        try {
            byte[] vinBytes = getVin().getBytes("utf-8");
            int len = vinBytes.length;
            // Truncation counts UTF-8 bytes, not characters. A 20-byte VIN keeps its first 17
            // bytes, and a 10-byte VIN leaves bytes 10 to 16 as zero padding.
            if(len > VIN_LEN){
                len = VIN_LEN;
            }
            System.arraycopy(vinBytes,0,result,0,len);
        }catch (Exception e){
            LogUtils.e(BlePKIActivateIssueRequest.class,"封装Vin号出错,"+e.getMessage());
        }

        return result;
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
        // The manager is created once and reused, but the settings below are applied again on
        // every call.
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
        resendManager.setSpiltTime(5 * 1000);
        return resendManager;
    }
}
