/*
 * Decodes the response to an automatic-parking update. byte2proto decrypts the bytes after a
 * six-byte header with DKTAHelper.pkiDecrypt and stores them with setData. parseResult then fills
 * action, result and reason according to SDKConfigManager.getGattVersion(). Failures go to
 * onProtocolParseError instead of being thrown as BleException.
 */
package com.quariria.key.ble.bean.recv;

import com.quariria.key.business.command.annotation.CommandProtocol;
import com.quariria.key.business.command.annotation.GattProtocol;
import com.quariria.key.components.dependence.error.BleException;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.config.SDKConfigManager;
import com.quariria.key.security.DKTAHelper;
import com.quariria.key.security.bean.ResponseConfig;
import com.quariria.key.tools.ByteTools;

/**
 * 自动泊车更新后的result
 */
@CommandProtocol(gattProtocolArray = {@GattProtocol(messageId = -112)}, description = "自动泊车更新响应体")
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

    // Private, so reason changes only through parsing.
    private void setReason(byte reason) {
        this.reason = reason;
    }

    @Override
    public void byte2proto(byte[] eBytes, int pos, String vin) throws BleException {
        super.byte2proto(eBytes, pos, vin);
        pos += 6;
        // E.g. 20 bytes with pos 0 give copyLen 14; zero or less goes to onProtocolParseError.
        int copyLen = eBytes.length - pos - 0;
        if (copyLen > 0) {
            //decode bean data
            byte dataEn[] = new byte[copyLen];
            System.arraycopy(eBytes, pos, dataEn, 0, copyLen);
            ResponseConfig entity = DKTAHelper.getInstance().pkiDecrypt(vin, dataEn);
            LogUtils.i(this, "data : BlePKIAutoParkingUpdateResponse : " + entity.isSuccess());
            if (entity.isSuccess()) {
                // A failed cast or an exception in parseResult is routed to onProtocolParseError
                // and not rethrown.
                try {
                    byte[] data = (byte[]) entity.getResData();
                    setData(data);
                    parseResult();
                } catch (Exception e) {
                    onProtocolParseError("parseResult error");
                }
            } else {
                onProtocolParseError("parseCmd not success");
            }
        }
        else {
            LogUtils.e(this, "BlePKIAutoParkingUpdateResponse onReceivePack data is Empty");
            //protocol error
            onProtocolParseError("onReceivePack data is Empty");
        }
    }

    private void parseResult() {
        LogUtils.d(this, "自动泊车返回结果:" + ByteTools.hexBytes2String(getData()));

        // The version check runs before the length check, so each branch performs its own check
        // for at least three bytes.
        if (SDKConfigManager.getGattVersion() == 1) {
            parseResultV1();
            return;
        }
        if (getData().length < 3) {
            LogUtils.e(this, "返回结果长度小于3，有可能是非标准数据");
            return;
        }

        // Non-V1 layout is byte 0 action, byte 1 result, byte 2 reason; e.g. {03 00 11} gives 3, 0
        // and 0x11.
        setAction(getData()[0]);
        setResult(getData()[1]);
        setReason(getData()[2]);
    }

    private void parseResultV1() {
        // Shorter data leaves every field at its earlier value.
        if (getData().length < 3) {
            LogUtils.e(this, "返回结果长度小于3，有可能是非标准数据");
            return;
        }
        setAction(getData()[0]);
        // V1 also reads the result from byte 1, unlike the V1 calibration layout; only reason
        // differs, fixed at 0.
        setResult(getData()[1]);
        setReason((byte) 0);
    }
}
