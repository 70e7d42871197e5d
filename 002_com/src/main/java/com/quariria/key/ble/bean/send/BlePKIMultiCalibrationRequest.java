/*
 * Builds the encrypted multi-module calibration request, registered for id 0x04 and for version 1,
 * id 0x06. The plaintext is the hex-decoded special-command value looked up with key 1400 for the
 * current GATT version. That plaintext is passed to DKTAHelper.pkiEncrypt along with the VIN from
 * setVin, so setVin should be called before proto2byte. Responses are not parsed, and the resend
 * manager allows zero resends with a 5000 interval.
 */
package com.quariria.key.ble.bean.send;

import com.quariria.key.ble.bean.BleResendManager;
import com.quariria.key.ble.bean.BleWholeProtocol;
import com.quariria.key.ble.bean.IBaseProtocol;
import com.quariria.key.ble.bean.IResendProtocol;
import com.quariria.key.ble.bean.recv.BlePKIMultiCalibrationResponse;
import com.quariria.key.business.command.annotation.CommandProtocol;
import com.quariria.key.business.command.annotation.GattProtocol;
import com.quariria.key.config.SDKConfigManager;
import com.quariria.key.config.vehiclecommand.special.SpecialCommand;
import com.quariria.key.security.DKTAHelper;
import com.quariria.key.security.bean.ResponseConfig;
import com.quariria.key.tools.ByteTools;

/**
 * \~chinese
 * 多蓝牙模块校准
 *
 * \~english
 * Multiple Bluetooth module calibration.
 */
@CommandProtocol(gattProtocolArray = {
        @GattProtocol(messageId = (byte) 0x04),
        @GattProtocol(version = 1,messageId = (byte)0x06)
}, description = "多蓝牙模块校准",responseClass = BlePKIMultiCalibrationResponse.class)
public class BlePKIMultiCalibrationRequest implements IBaseProtocol, IResendProtocol {
    private String vin = "";

    public void setVin(String vin) {
        this.vin = vin;
    }

    private String getVin(){
        return vin;
    }

    @Override
    public byte[] proto2byte() {

        // Returned unchanged when the command is missing or encryption fails, so both cases send a
        // zero-length payload.
        byte[] data = new byte[0];
        byte[] commandData = ByteTools.hexStringToBytes(SpecialCommand.getValue(1400,SDKConfigManager.getGattVersion()));
        // Encryption is attempted only for a non-null, non-empty command. Unlike the other
        // requests here, failures are not logged.
        if((null != commandData) && (commandData.length != 0)){
            ResponseConfig responseConfig = DKTAHelper.getInstance().pkiEncrypt(getVin(),commandData);
            if (responseConfig.isSuccess()) {
                data = (byte[]) responseConfig.getResData();
            }
        }
        return data;
    }

    @Override
    public void byte2proto(byte[] data, int startIndex, String vin) {
        // 不解析数据
    }

    private BleResendManager resendManager = null;

    /**
     * 请求超时管理
     */
    @Override
    public BleResendManager getResendManager() {
        // Lazily created. The zero-resend and 5000 interval settings are reapplied on each call.
        if (null == resendManager) {
            resendManager = new BleResendManager() {
                @Override
                public void receiveProto(BleWholeProtocol bleProtocol, BleWholeProtocol response) {

                }
            };
        }

        // 不进行重发
        resendManager.setMaxResendCount(0);
        // 设置间隔时间
        resendManager.setSpiltTime(5 * 1000);
        return resendManager;
    }

}
