/*
 * Decodes the response frame for bind signature verification (message id 0x90) into action, result
 * and reason bytes, plus a hex string of the verification data. byte2proto lets the base class
 * read the header, skips six bytes, hands the rest to DKTAHelper.parseCmd with the vin, and stores
 * the bytes it returns. parseResult then branches on the GATT version. Version 1 reads only the
 * action byte and keeps the whole payload. Other versions read three status bytes and keep what
 * follows offset six. Failures are routed to onProtocolParseError, and the action byte is readable
 * only inside this class.
 */
package com.quariria.key.ble.bean.recv;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.quariria.key.business.command.annotation.CommandProtocol;
import com.quariria.key.business.command.annotation.GattProtocol;
import com.quariria.key.components.dependence.error.BleException;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.config.SDKConfigManager;
import com.quariria.key.config.vehiclecommand.special.SpecialCommand;
import com.quariria.key.security.DKTAHelper;
import com.quariria.key.security.bean.ResponseConfig;
import com.quariria.key.tools.ByteTools;

@CommandProtocol(
        gattProtocolArray = {
                @GattProtocol(messageId = (byte) 0x90)
        },
        description = "激活验签响应体")
public class BleBindVerifyResponse extends BleBaseResponse {
    // Payload returned by parseCmd. It is null until a successful parse, and the parse methods
    // read from it.
    private byte[] data = null;
    private byte action = 0x00;
    private byte result = 0x00;
    private byte reason = 0x00;
    // Hex form of the verification data. Empty unless the action matches the command word for 1356
    // and enough bytes are present.
    private String resultData = "";

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    private byte getAction() {
        return action;
    }

    private void setAction(byte action) {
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

    private void setReason(byte reason) {
        this.reason = reason;
    }

    public String getResultData() {
        return resultData;
    }

    private void setResultData(String resultData) {
        this.resultData = resultData;
    }

    @Override
    public void byte2proto(byte[] protoData, int protoIndex, String vin) throws BleException {
        // The header is parsed by the base class before this class reads the payload that follows
        // it.
        super.byte2proto(protoData, protoIndex, vin);
        protoIndex += 6;
        // For example, a 30-byte frame with protoIndex 0 gives 24 payload bytes after the six-byte
        // skip.
        int len = protoData.length - protoIndex - 0;
        if (len > 0) {
            byte[] dataEn = new byte[len];
            System.arraycopy(protoData, protoIndex, dataEn, 0, len);
            ResponseConfig responseConfig = DKTAHelper.getInstance().parseCmd(vin, dataEn);
            LogUtils.i(this, "data : BleBindVerifyResponse : " + responseConfig.isSuccess());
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
            LogUtils.e(this, "BleBindActivateResponse onReceivePack data is Empty");
            onProtocolParseError("onReceivePack data is Empty");
        }
    }

    private void parseResult() {
        LogUtils.d(this, "绑定验签返回结果:" + ByteTools.hexBytes2String(getData()));
        // GATT version 1 replies have no result or reason bytes, so they are handled by
        // parseResultV1.
        if (SDKConfigManager.getGattVersion() == 1) {
            parseResultV1();
            return;
        }
        // Short payloads return silently and leave the result at 0x00 and resultData empty.
        if (getData().length < 3) {
            LogUtils.e(this, "绑定验签返回结果长度小于3，有可能是非标准数据");
            return;
        }
        setAction(getData()[0x00]);
        setResult(getData()[0x01]);
        setReason(getData()[0x02]);
        // The data is kept only when the action byte matches the command word for 1356 under the
        // current GATT version.
        if (ByteTools.byteToInt(getAction()) == SpecialCommand.getCommandWord(1356, SDKConfigManager.getGattVersion())) {
            // A 9-byte payload, for example, gives the three bytes at offsets 6 to 8. At six bytes
            // or fewer, resultData stays empty.
            if (getData().length > 6) {
                byte[] cmdDataVerify = new byte[getData().length - 0x06];
                System.arraycopy(getData(), 0x06, cmdDataVerify, 0x00, cmdDataVerify.length);
                setResultData(ByteTools.hexBytes2String(cmdDataVerify));
            }
        }
    }

    private void parseResultV1() {
        if (getData().length < 3) {
            LogUtils.e(this, "返回结果长度小于3，有可能是非标准数据");
            return;
        }
        setAction(getData()[0x00]);
        // Version 1 frames have no status bytes, so result and reason are set to zero.
        setResult((byte) 0x00);
        setReason((byte) 0x00);
        if (ByteTools.byteToInt(getAction()) == SpecialCommand.getCommandWord(1356, SDKConfigManager.getGattVersion())) {
            // Copies the full payload, starting at the action byte, into the hex result.
            byte[] cmdDataVerify = new byte[getData().length];
            System.arraycopy(getData(), 0x00, cmdDataVerify, 0x00, cmdDataVerify.length);
            setResultData(ByteTools.hexBytes2String(cmdDataVerify));
        }
    }

    @NonNull
    @Override
    public String toString() {
        // Gson output includes every instance field, among them the private action byte and the
        // raw data array.
        Gson gson = new Gson();
        return gson.toJson(this);
    }
}
