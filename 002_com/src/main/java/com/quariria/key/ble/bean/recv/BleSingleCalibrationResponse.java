/*
 * Decodes a single-module calibration command reply. The payload after the base frame goes through
 * DKTAHelper.parseCmd with the VIN, and the returned bytes are split into action, result and
 * reason by one of two layouts picked from the GATT version. When the action matches the command
 * word SpecialCommand returns for 1410 under that version, calibration bytes are also copied into
 * a hex string that getCalibrationData exposes. An empty payload, an unsuccessful parseCmd and a
 * parsing exception are reported through onProtocolParseError instead of being thrown.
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

@CommandProtocol(gattProtocolArray = {@GattProtocol(messageId = -112)},
        description = "单模块校准指令响应体")
public class BleSingleCalibrationResponse extends BleBaseResponse {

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
     * 当执行后的返回结果中携带了校准数据，则解析出来
     */
    private String calibrationData = "";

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
        // Overrides the inherited getResult. On the version-1 path this can be a value assigned by
        // parseResultV1 rather than a byte read from the data.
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

    /**
     * 返回结果中解析出的校准数据
     *
     * @return 若有效，返回十六进制字符串，否则返回空字符串
     */
    public String getCalibrationData() {
        return calibrationData;
    }

    private void setCalibrationData(String calibrationData) {
        this.calibrationData = calibrationData;
    }

    @Override
    public void byte2proto(byte[] protoData, int protoIndex, String vin) throws BleException {
        // Must run before protoIndex is moved, because the base class needs the original offset.
        super.byte2proto(protoData, protoIndex, vin);
        protoIndex = 6 + protoIndex;

        // Example: a 14-byte frame with protoIndex 0 gives an 8-byte encrypted payload at bytes 6
        // to 13. Six bytes or fewer produce the empty-data report.
        int len = protoData.length - protoIndex;

        if (len > 0) {
            byte[] dataEn = new byte[len];
            System.arraycopy(protoData, protoIndex, dataEn, 0, len);
            ResponseConfig responseConfig = DKTAHelper.getInstance().parseCmd(vin, dataEn);
            LogUtils.i(this, "data : " + "BleSingleCalibrationResponse : " + responseConfig.isSuccess());
            //解密
            if (responseConfig.isSuccess()) {
                // The cast of getResData and all parsing, including the array copies, are inside
                // the try. Any exception there is reported as "parseResult error".
                try {
                    this.setData((byte[]) responseConfig.getResData());
                    parseResult();
                } catch (Exception e) {
                    onProtocolParseError("parseResult error");
                }
            } else {
                onProtocolParseError("parseCmd not success");
            }
        } else {
            LogUtils.e(this, "BleSingleCalibrationResponse onReceivePack data is Empty");
            onProtocolParseError("onReceivePack data is Empty");
        }
    }

    /**
     * 解析执行结果
     */
    private void parseResult() {
        LogUtils.d(this, ByteTools.hexBytes2String(this.getData()));
        // Here the version check runs before the length check, so version 1 applies its own
        // short-data rule in parseResultV1.
        if (SDKConfigManager.getGattVersion() == 1) {
            parseResultV1();
            return;
        }
        // In the standard layout, data shorter than 3 bytes leaves every field, including
        // calibrationData, unchanged.
        if (this.getData().length < 3) {
            LogUtils.e(this, "指令返回结果长度小于3，有可能是非标准数据");
            return;
        }
        this.setAction((this.getData()[0]));

        this.setResult((this.getData()[1]));

        this.setReason(this.getData()[2]);

        // Calibration bytes are taken only for that command word, only when data has at least 8
        // bytes, and only when result is 0. Bytes 5, 6 and 7 become the hex string; for example, a
        // 10-byte reply uses bytes 5 to 7 and ignores 8 and 9.
        if (ByteTools.byteToInt(this.getAction()) == SpecialCommand.getCommandWord(1410, SDKConfigManager.getGattVersion())) {
            if (this.getData().length >= 8 && this.getResult() == 0) {
                byte[] calibrateResult = new byte[3];
                System.arraycopy(this.getData(), 5, calibrateResult, 0, calibrateResult.length);
                this.setCalibrationData(ByteTools.hexBytes2String(calibrateResult));
            }
        }

    }

    private void parseResultV1() {
        if (this.getData().length < 3) {
            // Short version-1 data sets result to 0b00111111 instead of keeping the old value.
            // This is the same value the failure branch below checks for.
            this.setResult((byte) 0b00111111);
            LogUtils.e(this, "指令返回结果长度小于3，有可能是非标准数据");
            return;
        }
        this.setAction((this.getData()[0]));

        this.setResult((this.getData()[2]));

        this.setReason((byte) 0);

        // The command word is looked up with the current GATT version, which is 1 on this path.
        final int commandWord = SpecialCommand.getCommandWord(1410, SDKConfigManager.getGattVersion());
        if (ByteTools.byteToInt(this.getAction()) == commandWord) {
            byte result = this.getResult();
            // If the result byte read from index 2 equals 0b00111111, the failure is only logged
            // and calibrationData keeps its previous value.
            if (result == 0b00111111) {
                LogUtils.e(BleSingleCalibrationResponse.class, "第三次单模块标定失败了");
            } else {
                // Any other result byte is replaced by 0b11110011, so callers never see the raw
                // byte here. Everything after byte 2 becomes calibration data: a 7-byte reply
                // copies bytes 3 to 6, and a 3-byte reply copies a zero-length array.
                this.setResult((byte) 0b11110011);
                byte[] calibrateResult = new byte[this.getData().length - 3];
                System.arraycopy(this.getData(), 3, calibrateResult, 0, calibrateResult.length);
                this.setCalibrationData(ByteTools.hexBytes2String(calibrateResult));
            }
        }
    }

    @NonNull
    @Override
    public String toString() {
        // The Gson output includes calibrationData and the decrypted data array along with the
        // other fields.
        return new Gson().toJson(this);
    }
}
