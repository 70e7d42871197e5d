/*
 * Looks up a hex command string for the current GATT version, converts it to bytes and encrypts
 * them with the VIN through DKTAHelper.requestSessionKey. The resulting ciphertext is the payload.
 * Set the VIN with setVin before calling proto2byte; otherwise it is an empty string.
 */
package com.quariria.key.ble.bean.send;

import com.quariria.key.ble.bean.IBaseProtocol;
import com.quariria.key.ble.bean.recv.BleMultiCalibrationResponse;
import com.quariria.key.business.customdata.annotation.ProtocolMessage;
import com.quariria.key.business.customdata.annotation.ProtocolParam;
import com.quariria.key.config.SDKConfigManager;
import com.quariria.key.config.vehiclecommand.special.SpecialCommand;
import com.quariria.key.crypto.DKTAHelper;
import com.quariria.key.crypto.result.Result;
import com.quariria.key.tools.ByteTools;

/**
 * message: Multi Key Calibration Request
 *
 */
@ProtocolMessage(protocol = BleMultiCalibrationResponse.class, params = {
        @ProtocolParam(flags = 0x04),
        @ProtocolParam(sequence = 1, flags = 0x06)
})
public class BleMultiCalibrationRequest implements IBaseProtocol {


    private String vin = "";

    public void setVin(String vin) {
        this.vin = vin;
    }

    private String getVin() {
        return this.vin;
    }

    @Override
    public void byte2proto(byte[] data, int sn, String vin) {
        // 子类没有实现
    }

    @Override
    public byte[] proto2byte() {
        // Returned empty when the command is missing or the crypto request fails.
        byte[] encryptData = new byte[0];

        String multiCalibrationReq = SpecialCommand.getValue(1400,
                SDKConfigManager.getGattVersion());
        // A null or zero-length result stops here with an empty payload and skips the crypto call.
        byte[] originalData = ByteTools.hexStringToBytes(multiCalibrationReq);

        if (originalData == null || originalData.length == 0) {
            return encryptData;
        }

        Result dataResponse = DKTAHelper.getInstance().requestSessionKey(getVin(), originalData);

        if (dataResponse.isSuccess()) {
            encryptData = (byte[]) dataResponse.getData();
        }

        return encryptData;

    }
}
