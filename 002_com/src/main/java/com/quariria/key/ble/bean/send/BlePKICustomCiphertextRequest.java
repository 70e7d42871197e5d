/*
 * Encrypts application-supplied bytes for the custom ciphertext channel (version 1, id 0xE1),
 * which carries one request and one answer. The constructor keeps the VIN and the output of
 * ByteTools.cloneBytes for the data. proto2byte encrypts them with DKTAHelper.pkiEncrypt and
 * returns only ciphertext. Incoming bytes are ignored here. The resend manager is configured for
 * zero resends and a 5000 interval.
 */
package com.quariria.key.ble.bean.send;

import com.quariria.key.ble.bean.BleResendManager;
import com.quariria.key.ble.bean.BleWholeProtocol;
import com.quariria.key.ble.bean.IBaseProtocol;
import com.quariria.key.ble.bean.IResendProtocol;
import com.quariria.key.ble.bean.recv.BlePKICustomCiphertextResponse;
import com.quariria.key.business.command.annotation.CommandProtocol;
import com.quariria.key.business.command.annotation.GattProtocol;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.security.DKTAHelper;
import com.quariria.key.security.bean.ResponseConfig;
import com.quariria.key.tools.ByteTools;

/**
 * \~chinese
 * 密文自定义通道，一问一答，暴露给App使用
 *
 * \~english
 * Ciphertext custom channel, question and answer, exposed to App for use.
 */
@CommandProtocol(gattProtocolArray = {
        @GattProtocol(version = 1, messageId = (byte)0xE1)
}, description = "密文自定义通道，一问一答，暴露给App使用" ,responseClass = BlePKICustomCiphertextResponse.class)
public class BlePKICustomCiphertextRequest implements IBaseProtocol, IResendProtocol {
    private byte[] data;
    private String vin;

    public BlePKICustomCiphertextRequest(String vinValue,byte[] dataValue) {
        this.vin = vinValue;
        this.data = ByteTools.cloneBytes(dataValue);
    }

    @Override
    public byte[] proto2byte() {
        // A null payload becomes a single 0x00 byte, stored back into the field, so pkiEncrypt
        // never receives null.
        if (null == data) {
            data = new byte[1];
            data[0] = 0x00;
        }
        // Defaults to empty, so a failed or throwing encryption produces a zero-length payload and
        // never sends the plaintext.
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
        // 不解析数据
    }

    private BleResendManager resendManager = null;

    /**
     * 请求超时管理
     */
    @Override
    public BleResendManager getResendManager() {
        // Built once per instance. The zero resend count and the 5000 interval are set again each
        // time it is fetched.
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
