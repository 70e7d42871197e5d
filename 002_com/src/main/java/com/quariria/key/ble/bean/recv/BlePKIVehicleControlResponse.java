/*
 * Decodes a PKI vehicle-control reply. The base class first parses the frame. The bytes from 6
 * past protoIndex to the end are then decrypted with DKTAHelper.pkiDecrypt for the given VIN, and
 * the plaintext is stored and split into action, result and reason bytes. An empty payload and a
 * failed decryption both throw BleException(302) instead of returning, so the parsed fields mean
 * something only after byte2proto returns normally.
 */
package com.quariria.key.ble.bean.recv;

import com.quariria.key.business.command.annotation.CommandProtocol;
import com.quariria.key.business.command.annotation.GattProtocol;
import com.quariria.key.components.dependence.error.BleException;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.security.DKTAHelper;
import com.quariria.key.security.bean.ResponseConfig;
import com.quariria.key.tools.ByteTools;

@CommandProtocol(gattProtocolArray = {@GattProtocol(messageId = -112)},
        description = "PKI车控指令响应体")
public class BlePKIVehicleControlResponse extends BleBaseResponse {

    /**
     * 解密后的数据  指令字+执行结果+原因
     */
    private byte[] data = null;

    /**
     * 指令字  1字节
     */
    private byte action = 0;

    /**
     * 执行结果 1字节
     */
    private byte result = 0;

    /**
     * 原因 1字节
     */
    private byte reason = 0;

    /**
     * getter method
     *
     * @return the data
     */
    public byte[] getData() {
        return data;
    }

    /**
     * setter method
     *
     * @param data the data to set
     */
    public void setData(byte[] data) {
        this.data = data;
    }

    /**
     * getter method
     *
     * @return the action
     */
    public byte getAction() {
        return action;
    }

    /**
     * setter method
     *
     * @param action the action to set
     */
    public void setAction(byte action) {
        this.action = action;
    }

    /**
     * getter method
     *
     * @return the result
     */
    @Override
    public byte getResult() {
        // Overrides the inherited getResult, so callers holding the base type read the byte parsed
        // here. It stays 0 on a fresh object when the plaintext is shorter than 3 bytes.
        return result;
    }

    /**
     * setter method
     *
     * @param result the result to set
     */
    public void setResult(byte result) {
        this.result = result;
    }

    /**
     * getter method
     *
     * @return the reason
     */
    public byte getReason() {
        return reason;
    }

    /**
     * setter method
     *
     * @param reason the reason to set
     */
    public void setReason(byte reason) {
        this.reason = reason;
    }

    @Override
    public void byte2proto(byte[] protoData, int protoIndex, String vin) throws BleException {
        // The base class receives the original protoIndex, and the local copy is shifted only
        // afterwards. Moving this call below the reassignment would hand the base class an index 6
        // bytes too far.
        super.byte2proto(protoData, protoIndex, vin);
        protoIndex = 6 + protoIndex;

        // Example: a 20-byte frame with protoIndex 0 puts the ciphertext at bytes 6 to 19, so len
        // is 14. A frame of 6 bytes or fewer gives len of zero or less and takes the throwing
        // branch.
        int len = protoData.length - protoIndex;

        if (len > 0) {
            byte[] dataEn = new byte[len];
            System.arraycopy(protoData, protoIndex, dataEn, 0, len);

            LogUtils.i(this, "PKI车控返回数据密文 : " + ByteTools.hexBytes2String(dataEn));

            //解密
            ResponseConfig responseConfig = DKTAHelper.getInstance().pkiDecrypt(vin, dataEn);

            if (responseConfig.isSuccess()) {
                // parseResult reads the stored plaintext through getData, so it must be set before
                // parseResult is called.
                this.setData((byte[]) responseConfig.getResData());

                LogUtils.i(this, "PKI车控返回数据明文 : " + ByteTools.hexBytes2String(this.getData()));

                parseResult();
            } else {
                LogUtils.e(this, "PKI车控返回数据解密失败");
                throw new BleException(302);
            }
        } else {
            LogUtils.e(this, "PKI车控返回数据为空");
            throw new BleException(302);
        }
    }

    /**
     * 解析执行结果
     */
    private void parseResult() {
        // Plaintext shorter than 3 bytes is only logged. Action, result and reason keep their
        // previous values, and byte2proto still returns without an error.
        if (this.getData().length < 3) {
            LogUtils.e(this, "车控返回结果长度小于3，有可能是非标准数据");
            return;
        }

        // Layout: byte 0 is the action, byte 1 the result, byte 2 the reason. For example, 0x21
        // 0x00 0x00 gives action 0x21 and result 0, and any bytes past index 2 stay in data
        // unread.
        this.setAction((byte) (this.getData()[0] & 0xFF));
        this.setResult((byte) (this.getData()[1] & 0xFF));
        this.setReason(this.getData()[2]);

    }
}
