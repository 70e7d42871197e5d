/*
 * Encrypts bytes for the SDK-internal custom ciphertext channel. It uses the same version 1, id
 * 0x07 pairing as BlePKICiphertextConfigRequest but maps to its own response class. Construction
 * stores the VIN and the cloned data, and proto2byte runs them through DKTAHelper.pkiEncrypt. This
 * class does not implement IResendProtocol, so it supplies no resend manager.
 */
package com.quariria.key.ble.bean.send;

import com.quariria.key.ble.bean.IBaseProtocol;
import com.quariria.key.ble.bean.recv.BlePKIInnerCustomCiphertextResponse;
import com.quariria.key.business.command.annotation.CommandProtocol;
import com.quariria.key.business.command.annotation.GattProtocol;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.security.DKTAHelper;
import com.quariria.key.security.bean.ResponseConfig;
import com.quariria.key.tools.ByteTools;

/**
 * \~chinese
 * 内部密文自定义通道，一问一答，仅限SDK业务使用，不可暴露给App
 *
 * \~english
 * Internal ciphertext custom channel, one question and one answer. It is only for SDK business use and cannot be exposed to the App.
 */
@CommandProtocol(gattProtocolArray = {
        @GattProtocol(version = 1, messageId = (byte)0x07)
}, description = "内部密文自定义通道，一问一答，仅限SDK业务使用，不可暴露给App" ,responseClass = BlePKIInnerCustomCiphertextResponse.class)
public class BlePKIInnerCustomCiphertextRequest implements IBaseProtocol {
    private byte[] data;
    private String vin;

    public BlePKIInnerCustomCiphertextRequest(String vinValue, byte[] dataValue) {
        this.vin = vinValue;
        this.data = ByteTools.cloneBytes(dataValue);
    }

    @Override
    public byte[] proto2byte() {
        // Null data is swapped for one 0x00 byte and kept in the field, giving encryption a
        // non-empty input.
        if (null == data) {
            data = new byte[1];
            data[0] = 0x00;
        }
        // Stays empty on an encryption failure or exception, so no unencrypted payload is ever
        // returned.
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

}
