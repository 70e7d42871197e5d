/*
 * Decodes a response under messageId 0x90 into action, result and reason. The bytes after the
 * six-byte header go with the vin to DKTAHelper.parseCmd, and parseResult splits the decoded
 * bytes. The layout it reads depends on the GATT version that SDKConfigManager reports at parse
 * time, so the same bytes can yield a different reason under another version.
 */
package com.quariria.key.ble.bean.recv;

import com.quariria.key.ble.bean.ResultCode.VehicleCommandResult;
import com.quariria.key.business.command.annotation.CommandProtocol;
import com.quariria.key.business.command.annotation.GattProtocol;
import com.quariria.key.components.dependence.error.BleException;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.config.SDKConfigManager;
import com.quariria.key.security.DKTAHelper;
import com.quariria.key.security.bean.ResponseConfig;
import com.quariria.key.tools.ByteTools;

/**
 * 自动泊车更新响应
 */
@CommandProtocol(gattProtocolArray = @GattProtocol(messageId = (byte) 0x90), description = "自动泊车更新响应体")
public class BleAutoParkingUpdateResponse extends BleBaseResponse {

    private byte[] data = null;

    /**
     * 自动泊车更新响应ACTION
     */
    private byte action = 0;

    /**
     * 自动泊车控制指令响应结果
     */
    private byte result = VehicleCommandResult.SUCCESS;

    /**
     * 响应原因，GATT版本为1时固定为0
     */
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

    // Private, so reason changes only through parseResult.
    private void setReason(byte reason) {
        this.reason = reason;
    }

    // The payload after the six header bytes goes through DKTAHelper.parseCmd. Every failure path
    // goes through onProtocolParseError, so callers always see BleException 302.
    @Override
    public void byte2proto(byte[] protoData, int protoIndex, String vin) throws BleException {

        super.byte2proto(protoData, protoIndex, vin);

        protoIndex += BODY_HEAD_LEN;
        int dataLen = protoData.length - protoIndex - 0;

        if (dataLen > 0) {
            byte[] dataEn = new byte[dataLen];
            System.arraycopy(protoData, protoIndex, dataEn, 0, dataEn.length);
            ResponseConfig responseConfig = DKTAHelper.getInstance().parseCmd(vin, dataEn);
            LogUtils.i(this, "data : BleAutoParkingUpdateResponse : " + responseConfig.isSuccess());
            if (responseConfig.isSuccess()) {
                try {
                    setData((byte[]) responseConfig.getResData());
                    parseResult();
                } catch (Exception e) {
                    onProtocolParseError("parseResult error");
                }
            } else {
                onProtocolParseError("parseCmd not success");
            }
        } else {
            LogUtils.e(this, "BleAutoParkingUpdateResponse onReceivePack data is Empty");
            onProtocolParseError("onReceivePack data is Empty");
        }
    }

    private void parseResult() {
        LogUtils.d(this, "自动泊车返回结果:" + ByteTools.hexBytes2String(getData()));
        // Version 1 payloads carry no reason byte, so that branch fixes reason at 0.
        if (SDKConfigManager.getGattVersion() == 1) {
            parseResultV1();
            return;
        }
        // A payload shorter than three bytes leaves action, result and reason at their defaults of
        // 0, SUCCESS and 0 instead of throwing.
        if (getData().length < 3) {
            LogUtils.e(this, "返回结果长度小于3，有可能是非标准数据");
            return;
        }
        // Decoded bytes 02 02 03 give action 2, result CONDITION_NOT_ENOUGH and reason 3.
        setAction(getData()[0]);
        setResult(getData()[1]);
        setReason(getData()[2]);
    }

    private void parseResultV1() {
        if (getData().length < 3) {
            LogUtils.e(this, "返回结果长度小于3，有可能是非标准数据");
            return;
        }
        // Under version 1, decoded bytes 01 03 05 give action 1, result FAIL and reason 0, and
        // byte 2 is ignored.
        setAction(getData()[0]);
        setResult(getData()[1]);
        setReason((byte) 0);
    }
}
