/*
 * Decodes the auto-parking update reply. The bytes after the 6-byte reply header are decrypted
 * with DKTAHelper.sendKeyData, and parseResult splits the plaintext into action, result and
 * reason. The layout depends on SDKConfigManager.getGattVersion(), and version 1 reads no reason
 * byte. Failures are passed to onProtocolParseError instead of being thrown from this class.
 */
package com.quariria.key.ble.bean.recv;

import com.quariria.key.business.customdata.annotation.ProtocolMessage;
import com.quariria.key.business.customdata.annotation.ProtocolParam;
import com.quariria.key.components.dependence.error.BleException;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.config.SDKConfigManager;
import com.quariria.key.crypto.DKTAHelper;
import com.quariria.key.crypto.result.Result;
import com.quariria.key.tools.ByteTools;

@ProtocolMessage(params = @ProtocolParam(flags = -112))
public class BlePKIAutoParkingUpdateResponse extends BleBaseResponse {
    private byte[] data = null;

    private byte action = 0;
    private byte result = 0;
    private byte reason = 0;

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    public byte getAction() {
        return action;
    }

    public void setAction(byte action) {
        this.action = action;
    }

    @Override
    public byte getResult() {
        return result;
    }

    public void setResult(byte result) {
        this.result = result;
    }

    public byte getReason() {
        return reason;
    }

    /**
     * Private, unlike the other setters, so reason is only set during parsing.
     */
    private void setReason(byte reason) {
        this.reason = reason;
    }

    @Override
    public void byte2proto(byte[] data, int idx, String identify) throws BleException {
        super.byte2proto(data, idx, identify);
        // 跳过6字节应答头
        idx += 6;
        int dataLength = data.length - idx;
        if (dataLength > 0) {

            byte[] bytes = new byte[dataLength];
            System.arraycopy(data, idx, bytes, 0, dataLength);

            Result parseCmd = DKTAHelper.getInstance().sendKeyData(identify, bytes);


            LogUtils.i(this, "data : BlePKIAutoParkingUpdateResponse : " + parseCmd.isSuccess());
            if (parseCmd.isSuccess()) {
                try {
                    // A null or non-byte[] payload from the helper throws here, and the exception
                    // is routed to onProtocolParseError.
                    setData((byte[]) parseCmd.getData());
                    parseResult();
                } catch (Exception e) {
                    onProtocolParseError("parseResult error");
                }
            } else {
                onProtocolParseError("parseCmd not success");
            }
        } else {
            LogUtils.e(this, "BlePKIAutoParkingUpdateResponse onReceivePack data is Empty");
            onProtocolParseError("onReceivePack data is Empty");
        }
    }

    private void parseResult() {
        LogUtils.d(this, "自动泊车返回结果:" + ByteTools.hexBytes2String(getData()));
        // GATT version 1 uses the layout without a reason byte; every other version value takes
        // the three-byte layout below.
        if (SDKConfigManager.getGattVersion() == 1) {
            parseResultV1();
            return;
        }

        // A short plaintext is only logged; the fields keep their previous values and no error is
        // raised.
        if (getData().length < 3) {
            LogUtils.e(this, "返回结果长度小于3，有可能是非标准数据");
            return;
        }

        // Example: plaintext 02 00 07 gives action 2, result 0 and reason 7.
        setAction(getData()[0]);
        setResult(getData()[1]);
        setReason(getData()[2]);

    }

    private void parseResultV1() {
        // Version 1 still requires at least 3 bytes, even though only two of them are read.
        if (getData().length < 3) {
            LogUtils.e(this, "返回结果长度小于3，有可能是非标准数据");
            return;
        }

        setAction(getData()[0]);
        setResult(getData()[1]);
        // In this layout byte 2 is present but not read, and reason is cleared to 0.
        setReason((byte)0);

    }
}
