/*
 * Builds a 5-byte plaintext for single-module calibration, made of two fixed header bytes followed
 * by the calibration parameter. It encrypts this with DKTAHelper.provisionKey for the VIN given to
 * setParam. setParam must be called before proto2byte because vin starts as null. Failed
 * encryption yields an empty array, and the resend manager is set to zero resends.
 */
package com.quariria.key.ble.bean.send;

import com.quariria.key.ble.bean.BleResendManager;
import com.quariria.key.ble.bean.BleWholeProtocol;
import com.quariria.key.ble.bean.IBaseProtocol;
import com.quariria.key.ble.bean.IResendProtocol;
import com.quariria.key.ble.bean.recv.BlePKISendSingleCalibrationResponse;
import com.quariria.key.business.customdata.annotation.ProtocolMessage;
import com.quariria.key.business.customdata.annotation.ProtocolParam;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.crypto.DKTAHelper;
import com.quariria.key.crypto.result.Result;
import com.quariria.key.tools.ByteTools;

/**
 * PKI模块标定 请求
 */
@ProtocolMessage(params = {@ProtocolParam(flags = 4), @ProtocolParam(sequence = 1, flags = 6)},
        protocol = BlePKISendSingleCalibrationResponse.class)
public class BlePKISendSingleCalibrationRequest implements IBaseProtocol, IResendProtocol {

    private String vin;
    private byte[] calParam = new byte[10];

    public void setParam(String vin, byte[] calParam) {
        this.vin = vin;
        this.calParam = calParam;

    }

    private String getVin() {
        return this.vin;
    }

    @Override
    public void byte2proto(byte[] data, int offset, String version) {
        //do nothing
    }

    @Override
    public byte[] proto2byte() {
        byte[] deisSingle = new byte[5];
        deisSingle[0] = 84;
        deisSingle[1] = 0x03;
        // The whole calParam is copied starting at offset 2, so it must be at most 3 bytes long to
        // fit the 5-byte buffer.
        System.arraycopy(calParam, 0, deisSingle, 2, calParam.length);
        LogUtils.i(this, "BlePKISendSingleCalibrationRequest " + ByteTools.hexBytes2String(deisSingle));

        Result encrypt = DKTAHelper.getInstance().provisionKey(this.vin, deisSingle);
        byte[] encData = new byte[0];
        if (encrypt.isSuccess()) {
            encData = (byte[]) encrypt.getData();
        }
        return encData;
    }

    private BleResendManager resendManager = null;

    @Override
    public BleResendManager getResendManager() {
        if (resendManager == null) {
            resendManager = new BleResendManager() {
                @Override
                public void receiveProto(BleWholeProtocol resend, BleWholeProtocol received) {
                    //ignore
                }
            };
        }
        // The count is reset to zero on every call; no split time is set on this manager.
        resendManager.setMaxResendCount(0);
        return resendManager;
    }
}
