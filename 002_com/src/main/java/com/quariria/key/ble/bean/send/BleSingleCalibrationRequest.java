/*
 * Sends one step of single-Bluetooth calibration. Each step is mapped to a special-command code:
 * steps 1 and 4 map to 1408, 2 to 1409, 3 and 5 to 1410, and 6 to 1413. Any other step keeps code
 * 1. The whole configured value for that code and the current GATT version is passed to
 * DKTAHelper.packageCmd with the VIN, and the packaged bytes are returned. An empty array is
 * returned when the lookup yields nothing or packaging fails.
 */
package com.quariria.key.ble.bean.send;

import com.quariria.key.ble.bean.IBaseProtocol;
import com.quariria.key.ble.bean.recv.BleSingleCalibrationResponse;
import com.quariria.key.business.command.annotation.CommandProtocol;
import com.quariria.key.business.command.annotation.GattProtocol;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.config.SDKConfigManager;
import com.quariria.key.config.vehiclecommand.special.SpecialCommand;
import com.quariria.key.security.DKTAHelper;
import com.quariria.key.security.bean.ResponseConfig;
import com.quariria.key.tools.ByteTools;

import java.util.Arrays;

@CommandProtocol(
        gattProtocolArray = {
                @GattProtocol(
                        messageId = 0x04),

                @GattProtocol(
                        version = 0x01,
                        messageId = 0x06)
        },
        responseClass = BleSingleCalibrationResponse.class,
        description = "单蓝牙校准"
)
public class BleSingleCalibrationRequest implements IBaseProtocol {

    private String vin = "";

    // Defaults to 0, which matches no case, so an unset step looks up code 1.
    private int calibrateStep;

    public void setVin(String vin) {
        this.vin = vin;
    }

    public void setCalibrateStep(int calibrateStep) {
        this.calibrateStep = calibrateStep;
    }

    private String getVin() {
        return vin;
    }

    private int getCalibrateStep() {
        return calibrateStep;
    }

    @Override
    public void byte2proto(byte[] proto, int index, String key) {

    }

    @Override
    public byte[] proto2byte() {
        // Step 5, for example, falls through with step 3 and selects 1410.
        int commandCode = 1;

        switch (getCalibrateStep()) {
            case 0x01:
            case 0x04:
                commandCode = 1408;
                break;
            case 0x02:
                commandCode = 1409;
                break;
            case 0x03:
            case 0x05:
                commandCode = 1410;
                break;
            case 0x06:
                commandCode = 1413;
                break;
        }

        // Unlike the multi-calibration request, the whole looked-up byte array is the command. No
        // length prefix or extra data is added.
        byte[] commandValue = ByteTools.hexStringToBytes(SpecialCommand.getValue(commandCode, SDKConfigManager.getGattVersion()));

        if (null == commandValue || commandValue.length == 0)
            return new byte[0];
        LogUtils.e("commandValue", Arrays.toString(commandValue));


        ResponseConfig responseConfig = DKTAHelper.getInstance().packageCmd(getVin(), commandValue);
        byte[] data = new byte[0];
        if (responseConfig.isSuccess()) {
            data = (byte[]) responseConfig.getResData();
        }

        return data;
    }
}
