/*
 * Encrypts caller-supplied bytes for the custom ciphertext message (version 1, id 0x07). The
 * constructor stores the VIN and the result of ByteTools.cloneBytes on the data. proto2byte passes
 * both to DKTAHelper.pkiEncrypt and returns the ciphertext. Responses are not parsed. The resend
 * manager is set to zero resends and a 5000 interval.
 */
package com.quariria.key.ble.bean.send;

import com.quariria.key.ble.bean.BleResendManager;
import com.quariria.key.ble.bean.BleWholeProtocol;
import com.quariria.key.ble.bean.IBaseProtocol;
import com.quariria.key.ble.bean.IResendProtocol;
import com.quariria.key.ble.bean.recv.BlePKICiphertextConfigResponse;
import com.quariria.key.business.command.annotation.CommandProtocol;
import com.quariria.key.business.command.annotation.GattProtocol;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.security.DKTAHelper;
import com.quariria.key.security.bean.ResponseConfig;
import com.quariria.key.tools.ByteTools;

/**
 * \~chinese
 * 密文自定义业务
 *
 * \~english
 * Ciphertext custom business.
 */
@CommandProtocol(gattProtocolArray = {
        @GattProtocol(version = 1, messageId = (byte)0x07)
}, description = "密文自定义业务" ,responseClass = BlePKICiphertextConfigResponse.class)
public class BlePKICiphertextConfigRequest implements IBaseProtocol, IResendProtocol {
    private byte[] data;
    private String vin;

    public BlePKICiphertextConfigRequest(String vinValue,byte[] dataValue) {
        this.vin = vinValue;
        this.data = ByteTools.cloneBytes(dataValue);
    }

    @Override
    public byte[] proto2byte() {
        // A null payload is replaced by a single 0x00 byte, so encryption always gets at least one
        // byte. The replacement is written back to the field, so later calls reuse it.
        if (null == data) {
            data = new byte[1];
            data[0] = 0x00;
        }
        // Starts as an empty array, so an encryption failure or an exception yields a zero-length
        // payload instead of plaintext.
        byte[] enData = new byte[0];
        try {
            ResponseConfig cfg = DKTAHelper.getInstance().pkiEncrypt(vin,data);
            if (cfg.isSuccess()) {
                enData = (byte[]) cfg.getResData();
            }else{
                LogUtils.e(this,"package custom data failed "+cfg.toString());
            }
        }catch (Exception ex) {
            LogUtils.e(this,"package custom data error "+ex.toString());
        }
        return enData;
    }

    @Override
    public void byte2proto(byte[] data, int startIndex, String vin) {

    }

    private BleResendManager resendManager = null;

    /**
     * 请求超时管理
     */
    @Override
    public BleResendManager getResendManager() {
        // Lazily created once per request. The zero-resend count and the 5000 interval are
        // reapplied on each call.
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
