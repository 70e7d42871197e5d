/*
 * Builds the encrypted single-module calibration command. It places two fixed header bytes and the
 * calibration bytes into a 5-byte plaintext, encrypts it with DKTAHelper.pkiEncrypt for the vin
 * given to setParam, and uses a resend manager that never resends.
 */
package com.quariria.key.ble.bean.send;

import com.quariria.key.ble.bean.BleResendManager;
import com.quariria.key.ble.bean.BleWholeProtocol;
import com.quariria.key.ble.bean.IBaseProtocol;
import com.quariria.key.ble.bean.IResendProtocol;
import com.quariria.key.ble.bean.recv.BlePKISendSingleCalibrationResponse;
import com.quariria.key.business.command.annotation.CommandProtocol;
import com.quariria.key.business.command.annotation.GattProtocol;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.security.DKTAHelper;
import com.quariria.key.security.bean.ResponseConfig;
import com.quariria.key.tools.ByteTools;

@CommandProtocol(gattProtocolArray = {
        @GattProtocol(messageId = 0x04),
        @GattProtocol(version = 0x01, messageId = 0x06)
}, responseClass = BlePKISendSingleCalibrationResponse.class, description = "单模块标定指令")
public class BlePKISendSingleCalibrationRequest implements IBaseProtocol, IResendProtocol {
    private String vin;
    // Replaced by setParam; proto2byte copies the whole array into the three bytes after the
    // header.
    private byte[] calParam = new byte[10];

    public void setParam(String vin, byte[] parm) {
        this.vin = vin;
        this.calParam = parm;
    }

    private String getVin() {
        return vin;
    }

    @Override
    public void byte2proto(byte[] wholeData, int startIndex, String vin) {

    }

    @Override
    public byte[] proto2byte() {
        // Frame is 0x54, 0x03, then three data bytes. calParam must hold at most 3 bytes or
        // arraycopy throws IndexOutOfBoundsException; a shorter array leaves the tail zero, e.g.
        // {0x01} gives 54 03 01 00 00.
        byte[] realData = new byte[5];
        realData[0] = (byte) 0x54;
        realData[1] = (byte) 0x03;
        System.arraycopy(calParam, 0, realData, 2, calParam.length);
        LogUtils.i(this, "BlePKISendSingleCalibrationRequest " + ByteTools.hexBytes2String(realData));
        // On encryption failure an empty array is returned.
        ResponseConfig encryResult = DKTAHelper.getInstance().pkiEncrypt(vin, realData);
        byte[] responseData = new byte[0];
        if (encryResult.isSuccess()) {
            responseData = (byte[]) encryResult.getResData();
        }
        return responseData;
    }


    private BleResendManager resendManager = null;

    @Override
    public BleResendManager getResendManager() {
        if (null == resendManager) {
            resendManager = new BleResendManager() {
                @Override
                public void receiveProto(BleWholeProtocol sendProtocol, BleWholeProtocol receiveProtocol) {

                }
            };
        }

        //不重发
        resendManager.setMaxResendCount(0);
        // Only the resend count is forced to 0 on each call; the timeout keeps whatever the
        // manager holds.
        return resendManager;
    }
}
