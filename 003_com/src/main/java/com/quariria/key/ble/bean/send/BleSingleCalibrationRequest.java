/*
 * Sends one step of the standard calibration sequence. setVin and setCalibrateStep must be called
 * before proto2byte. The step chooses a SpecialCommand constant, which is looked up for the
 * current GATT version and decoded from hex. The whole command value is encrypted with
 * DKTAHelper.requestSessionKey for the VIN. An empty lookup or a failed encryption yields an empty
 * array.
 */
package com.quariria.key.ble.bean.send;

import com.quariria.key.ble.bean.IBaseProtocol;
import com.quariria.key.ble.bean.recv.BleSingleCalibrationResponse;
import com.quariria.key.business.customdata.annotation.ProtocolMessage;
import com.quariria.key.business.customdata.annotation.ProtocolParam;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.config.SDKConfigManager;
import com.quariria.key.config.vehiclecommand.special.SpecialCommand;
import com.quariria.key.crypto.DKTAHelper;
import com.quariria.key.crypto.result.Result;
import com.quariria.key.tools.ByteTools;

import java.util.Arrays;

/**
 * 常规标定
 */

@SuppressWarnings("FieldCanBeLocal")
@ProtocolMessage(
        protocol = BleSingleCalibrationResponse.class,
        params = {
                @ProtocolParam(flags = 4),
                @ProtocolParam(sequence = 1, flags = 6),
        }
)
public class BleSingleCalibrationRequest implements IBaseProtocol {
    private String vin = "";
    private int calibrateStep;


    public void setVin(String vin) {
        this.vin = vin;
    }

    public void setCalibrateStep(int step) {
        this.calibrateStep = step;
    }

    private String getVin() {
        return vin;
    }
    private int getCalibrateStep() {
        return calibrateStep;
    }

    @Override
    public byte[] proto2byte() {
        // An unlisted step keeps the value 1 and still looks it up. An empty lookup result then
        // makes proto2byte return an empty array.
        int commandValueConstans = 1;
        switch (getCalibrateStep()) {
            // Steps 1 and 4 share command 1408, and steps 3 and 5 share 1410, so each pair
            // produces the same frame.
            case 1:
            case 4:
                commandValueConstans = 1408;
                break;
            case 2:
                commandValueConstans = 1409;
                break;
            case 3:
            case 5:
                commandValueConstans = 1410;
                break;
            case 6:
                commandValueConstans = 1413;
                break;
            default:
                break;

        }
        byte[] commandValue = ByteTools.hexStringToBytes(
                SpecialCommand.getValue(commandValueConstans, SDKConfigManager.getGattVersion()));

        // Nothing is encrypted when the current GATT version has no command for this step.
        if (commandValue == null || commandValue.length == 0) {
            return new byte[0];
        }
        LogUtils.e("commandValue", Arrays.toString(commandValue));

        // Unlike the multi-module request, every byte of the command value is sent, with no length
        // header added.
        Result result = DKTAHelper.getInstance().requestSessionKey(getVin(), commandValue);
        byte[] data = new byte[0];
        if (result.isSuccess()) {
            data = (byte[]) result.getData();
        }
        return data;
    }

    @Override
    public void byte2proto(byte[] returnTotalData, int returnTotalDataIndex, String vin) {

    }
}
