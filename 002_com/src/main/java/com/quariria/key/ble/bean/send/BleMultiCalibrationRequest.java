/*
 * Builds the multi-module calibration command, registered as message ID 4 by default and 6 under
 * version 1. proto2byte first looks up special command 1400 for the current GATT version and
 * converts that hex string to bytes. It then encrypts the bytes for the VIN through
 * DKTAHelper.packageCmd. If setVin is never called, the empty default VIN is used.
 */
package com.quariria.key.ble.bean.send;

import com.quariria.key.ble.bean.IBaseProtocol;
import com.quariria.key.ble.bean.recv.BleMultiCalibrationResponse;
import com.quariria.key.business.command.annotation.CommandProtocol;
import com.quariria.key.business.command.annotation.GattProtocol;
import com.quariria.key.config.SDKConfigManager;
import com.quariria.key.config.vehiclecommand.special.SpecialCommand;
import com.quariria.key.security.DKTAHelper;
import com.quariria.key.security.bean.ResponseConfig;
import com.quariria.key.tools.ByteTools;

@CommandProtocol(
        gattProtocolArray = {@GattProtocol(messageId = 4),
                             @GattProtocol(version = 1, messageId = 6)},
        responseClass = BleMultiCalibrationResponse.class,
        description = "多蓝牙模块校准"
)
public class BleMultiCalibrationRequest implements IBaseProtocol {

    private String vin;

    public BleMultiCalibrationRequest() {
        vin = "";
    }

    public void setVin(String vin) {
        this.vin = vin;
    }

    private String getVin() {
        return vin;
    }

    @Override
    public void byte2proto(byte[] protoData, int protoIndex, String vin) {
        // 多蓝牙模块校准是app主动发送给车机的，该类中不会出现byte2proto
    }

    @Override
    public byte[] proto2byte() {
        byte[] data = new byte[0];
        byte[] commandValue = ByteTools.hexStringToBytes(SpecialCommand.getValue(1400,
                SDKConfigManager.getGattVersion()));
        // If the lookup yields no bytes, an empty array is returned without calling packageCmd.
        if (null == commandValue || commandValue.length == 0) {
            return data;
        }

        // There is no try/catch here, so an exception from packageCmd reaches the caller of
        // proto2byte, while a failed result leaves data empty.
        ResponseConfig responseConfig = DKTAHelper.getInstance().packageCmd(getVin(), commandValue);
        if (responseConfig.isSuccess()) {
            data = (byte[]) responseConfig.getResData();
        }

        return data;
    }
}
