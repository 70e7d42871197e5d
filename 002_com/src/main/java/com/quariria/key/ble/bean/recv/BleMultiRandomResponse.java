/*
 * Decodes a deprecated multi-connection random-number response. byte2proto decrypts the bytes
 * after a six-byte header with DKTAHelper.parseCmd, and parseData copies the length-prefixed
 * random value into randomData. An empty payload, a failed decryption or a parse exception all end
 * in BleException(302). isSuccess reports whether a value was actually copied.
 */
package com.quariria.key.ble.bean.recv;

import com.quariria.key.business.command.annotation.CommandProtocol;
import com.quariria.key.business.command.annotation.GattProtocol;
import com.quariria.key.components.dependence.error.BleException;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.security.DKTAHelper;
import com.quariria.key.security.bean.ResponseConfig;
import com.quariria.key.tools.ByteTools;

/**
 * 用于多连接随机数接收的数据
 */
@Deprecated
@CommandProtocol(gattProtocolArray = @GattProtocol(messageId = -112), description = "响应多设备随机数")
public class BleMultiRandomResponse extends BleBaseResponse {
    /**
     * Stays null when parseData returns early, which isSuccess reports as false without any
     * exception.
     */
    private byte[] randomData;

    public byte[] getRandomData() {
        return randomData;
    }

    public boolean isSuccess() {
        return randomData != null && randomData.length > 0;
    }

    @Override
    public void byte2proto(byte[] eBytes, int pos, String vin) throws BleException {
        super.byte2proto(eBytes, pos, vin);
        pos += 6;
        int dataLen = eBytes.length - pos - 0;
        if (dataLen > 0) {
            //decode bean data
            byte data[] = new byte[dataLen];
            System.arraycopy(eBytes, pos, data, 0, dataLen);
            //解密数据
            ResponseConfig entity = DKTAHelper.getInstance().parseCmd(vin, data);
            // Unlike the calibration response, every failure path here throws
            // BleException(302).
            if (entity.isSuccess()) {
                try {
                    byte[] dataTemp = (byte[]) entity.getResData();
                    parseData(dataTemp);
                } catch (Exception e) {
                    LogUtils.e(this, "多连接随机数解析失败, 数据为: " + ByteTools.hexBytes2String(data));
                    throw new BleException(302);
                }

            } else {
                LogUtils.e(BleInnerCustomCiphertextResponse.class, "多连接随机数解密失败, 数据为: " + ByteTools.hexBytes2String(data));
                throw new BleException(302);
            }
        } else {
            LogUtils.e(BleInnerCustomCiphertextResponse.class, "获取多连接随机数，数据为空");
            //没有随机数字
            throw new BleException(302);
        }
    }

    private void parseData(byte[] data) {
        // The decrypted layout has the random-value length in byte 1 and the value itself from
        // byte 2.
        if (data.length < 3) {
            LogUtils.e(this, "获取多连接随机数长度小于3，有可能是非标准数据");
            return;
        }
        // Byte 1 is compared as a signed byte, so only lengths 40 to 127 get past this check.
        if (data[1] < 40) {
            //数据与规定长度不符合

            LogUtils.i(this, "获取多连接随机数长度小于40，该数据与规定长度不符合");
            return;
        }
        // Allocated only on the first successful parse; a later call on the same object reuses the
        // existing array and keeps its length.
        if (null == randomData) {
            randomData = new byte[data[1] & 0xFF];
        }


        // E.g. byte 1 = 40 copies bytes 2 to 41 of data into randomData.
        System.arraycopy(data, 2, randomData, 0, randomData.length);

    }
}
