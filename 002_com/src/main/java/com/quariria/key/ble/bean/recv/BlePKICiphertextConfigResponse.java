/*
 * Decodes a ciphertext custom-business response. byte2proto decrypts the bytes after a six-byte
 * header with DKTAHelper.pkiDecrypt and stores them via setData. On success it then marks the
 * result with a fixed code. Any failure, including an empty payload, throws BleException(302).
 */
package com.quariria.key.ble.bean.recv;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.quariria.key.business.command.annotation.CommandProtocol;
import com.quariria.key.business.command.annotation.GattProtocol;
import com.quariria.key.components.dependence.error.BleException;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.security.DKTAHelper;
import com.quariria.key.security.bean.ResponseConfig;

@CommandProtocol(gattProtocolArray = @GattProtocol(messageId = -112), description = "密文自定义业务响应体")
public class BlePKICiphertextConfigResponse extends BleBaseResponse {

    private byte[] data = null;
    /**
     * Stays 0 unless decryption succeeds, when parseResult overwrites it.
     */
    private byte result = 0;

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }


    @Override
    public byte getResult() {
        return result;
    }

    public void setResult(byte result) {
        this.result = result;
    }


    @Override
    public void byte2proto(byte[] eBytes, int pos, String vin) throws BleException {
        super.byte2proto(eBytes, pos, vin);
        pos += 6;
        int copyLen = eBytes.length - pos - 0;
        if (copyLen > 0) {
            //decode bean data
            byte dataEn[] = new byte[copyLen];
            System.arraycopy(eBytes, pos, dataEn, 0, copyLen);

            // The try also catches the 302 thrown in the else branch and rethrows a new 302. Every
            // failure therefore ends as BleException(302).
            try {
                ResponseConfig entity = DKTAHelper.getInstance().pkiDecrypt(vin, dataEn);
                if (entity.isSuccess()){
                    // A result that is not a byte array raises ClassCastException, which the catch
                    // below turns into 302; a null result is stored and logged as length 0.
                    setData((byte[])entity.getResData());
                    LogUtils.e(BlePKICiphertextConfigResponse.class,
                            "parse result success, length : " + (getData() == null ? 0 : getData().length));
                    parseResult();
                }
                else{
                    LogUtils.e(BlePKICiphertextConfigResponse.class, "parse result failed ："+entity.toString());
                    throw new BleException(302);
                }
            } catch (Exception e) {
                LogUtils.e(BlePKICiphertextConfigResponse.class, "parse result error : " + e.toString());
                throw new BleException(302);
            }

        }
        else{
            LogUtils.e(BlePKICiphertextConfigResponse.class, "onReceivePack data is Empty");
            throw new BleException(302);
        }


    }

    // 结果固定为0xF3，不解析数据内容
    private void parseResult(){
        // 0xF3 does not fit a signed byte, so the cast stores -13 and getResult equals (byte)
        // 0xF3.
        setResult((byte) 0xF3);
    }

    @NonNull
    @Override
    public String toString() {
        // Gson serializes the fields, including data and the fixed result.
        return new Gson().toJson(this);
    }
}
