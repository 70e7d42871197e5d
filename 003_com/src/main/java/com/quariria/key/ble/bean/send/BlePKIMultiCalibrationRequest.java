/*
 * Builds the multi-point calibration request. proto2byte looks up a command string in
 * SpecialCommand for key 1400 and the current GATT version, converts it from hex to bytes, and
 * passes them with the VIN to DKTAHelper.provisionKey. Nothing is stored between calls, so the
 * payload is rebuilt each time. BlePKIMultiCalibrationResponse is the paired reply.
 */
package com.quariria.key.ble.bean.send;

import com.quariria.key.ble.bean.BleResendManager;
import com.quariria.key.ble.bean.BleWholeProtocol;
import com.quariria.key.ble.bean.IBaseProtocol;
import com.quariria.key.ble.bean.IResendProtocol;
import com.quariria.key.ble.bean.recv.BlePKIMultiCalibrationResponse;
import com.quariria.key.business.customdata.annotation.ProtocolMessage;
import com.quariria.key.business.customdata.annotation.ProtocolParam;
import com.quariria.key.config.SDKConfigManager;
import com.quariria.key.config.vehiclecommand.special.SpecialCommand;
import com.quariria.key.crypto.DKTAHelper;
import com.quariria.key.crypto.result.Result;
import com.quariria.key.tools.ByteTools;

/**
 * 多点标定请求
 */
@ProtocolMessage(params = {
        @ProtocolParam(flags = 4),
        @ProtocolParam(sequence = 1, flags = 6)},
        protocol = BlePKIMultiCalibrationResponse.class)
public class BlePKIMultiCalibrationRequest implements IBaseProtocol, IResendProtocol {
    // Stays an empty string until setVin is called, and that value is what provisionKey receives.
    private String vin = "";

    public void setVin(String vin) {
        this.vin = vin;
    }

    private String getVin() {
        return vin;
    }

    @Override
    public void byte2proto(byte[] srcBytes, int position, String operation) {

    }

    @Override
    public byte[] proto2byte() {
        byte[] encryptData = new byte[0];
        String data = SpecialCommand.getValue(
                1400,
                SDKConfigManager.getGattVersion());
        byte[] realData = ByteTools.hexStringToBytes(data);
        // A null or empty conversion result ends here with an empty array, and provisionKey is not
        // called.
        if (null == realData || realData.length == 0) {
            return encryptData;
        }
        // Unlike the ciphertext requests, this call has no try/catch, so an exception propagates
        // to whoever called proto2byte.
        Result localResult = DKTAHelper.getInstance().provisionKey(getVin(), realData);
        // If the Result is not successful, the empty array set above is returned.
        if (localResult.isSuccess()) {
            encryptData = (byte[]) localResult.getData();
        }

        return encryptData;
    }

    private BleResendManager resendManager = null;

    @Override
    public BleResendManager getResendManager() {
        if (resendManager == null) {
            resendManager = new BleResendManager() {
                @Override
                public void receiveProto(BleWholeProtocol requestProto, BleWholeProtocol responseProto) {

                }
            };
        }
        // Zero resends and a 5000 split time, reapplied whenever the manager is fetched.
        resendManager.setMaxResendCount(0);
        resendManager.setSpiltTime(5 * 1000);
        return resendManager;
    }

}
