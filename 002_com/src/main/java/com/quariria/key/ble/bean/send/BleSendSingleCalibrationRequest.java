/*
 * Builds a single-module calibration frame, [0x54][parameter length][parameters], and returns it
 * as packaged by DKTAHelper.packageCmd for the stored VIN. An empty array is returned if packaging
 * fails.
 */
package com.quariria.key.ble.bean.send;

import com.quariria.key.ble.bean.IBaseProtocol;
import com.quariria.key.ble.bean.recv.BleSendSingleCalibrationResponse;
import com.quariria.key.business.command.annotation.CommandProtocol;
import com.quariria.key.business.command.annotation.GattProtocol;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.security.DKTAHelper;
import com.quariria.key.security.bean.ResponseConfig;
import com.quariria.key.tools.ByteTools;

@CommandProtocol(
        gattProtocolArray = {
                @GattProtocol(
                        messageId = 0x04),

                @GattProtocol(
                        version = 0x01,
                        messageId = 0x06)
        },
        responseClass = BleSendSingleCalibrationResponse.class,
        description = "单模块标定指令"
)
public class BleSendSingleCalibrationRequest implements IBaseProtocol {

    private String vin;
    private byte[] calParam;
    public BleSendSingleCalibrationRequest() {
    }

    // Stores the array reference as given; later changes to it by the caller show up in the next
    // proto2byte.
    public void setParam(String vin, byte[] parm) {
        this.vin = vin;
        calParam = parm;
    }

    private String getVin() {
        return vin;
    }

    @Override
    public void byte2proto(byte[] proto, int index, String key) {

    }

    @Override
    public byte[] proto2byte() {
        // A null parameter array gives a two-byte frame {0x54, 0}.
        int dataLen = ((null != calParam) ? calParam.length : 0);
        byte[] cmd = new byte[2 + dataLen];

        cmd[0] = (byte) 0X54;
        // The length is cast to a byte, so parameter arrays longer than 255 bytes do not fit this
        // field.
        cmd[1] = (byte) dataLen;
        if (null != calParam) {
            System.arraycopy(calParam, 0, cmd, 2, calParam.length);
        }
        LogUtils.i(this, "BleSendSingleCalibrationRequest " +  ByteTools.hexBytes2String(cmd));

        ResponseConfig responseConfig = DKTAHelper.getInstance().packageCmd(getVin(), cmd);
        byte[] data = new byte[0];
        if (responseConfig.isSuccess()) {
            data = (byte[]) responseConfig.getResData();
        }

        return data;
    }

}
