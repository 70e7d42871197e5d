/*
 * Sends a user personalization profile. proto2byte turns the profile bit string into bytes, frames
 * them as a command byte, a length byte and the profile bytes, logs the frame, and passes it with
 * the VIN to DKTAHelper.provisionKey. The command byte comes from SpecialCommand key 1401 for the
 * current GATT version. Set vin and profile through their setters before serializing. toString
 * prints the profile and passes the VIN through DKString.captchaString.
 */
package com.quariria.key.ble.bean.send;

import androidx.annotation.NonNull;

import com.quariria.key.ble.bean.BleResendManager;
import com.quariria.key.ble.bean.BleWholeProtocol;
import com.quariria.key.ble.bean.IBaseProtocol;
import com.quariria.key.ble.bean.IResendProtocol;
import com.quariria.key.ble.bean.recv.BlePKIPersonalizedResponse;
import com.quariria.key.business.customdata.annotation.ProtocolMessage;
import com.quariria.key.business.customdata.annotation.ProtocolParam;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.config.SDKConfigManager;
import com.quariria.key.config.vehiclecommand.special.SpecialCommand;
import com.quariria.key.crypto.DKTAHelper;
import com.quariria.key.crypto.result.Result;
import com.quariria.key.tools.BitTools;
import com.quariria.key.tools.ByteTools;
import com.quariria.key.tools.DKString;

/**
 * 用户个性化设置请求
 */
@ProtocolMessage(params = {
        @ProtocolParam(flags = 4),
        @ProtocolParam(sequence = 1, flags = 6)},
        protocol = BlePKIPersonalizedResponse.class)
public class BlePKIPersonalizedRequest implements IBaseProtocol, IResendProtocol {
    private String vin = "";

    private String getVin() {
        return vin;
    }

    public void setVin(String vin) {
        this.vin = vin;
    }

    private String profile;

    private String getProfile() {
        return profile;
    }

    public void setProfile(String profile) {
        this.profile = profile;
    }

    @Override
    public void byte2proto(byte[] srcBytes, int position, String operation) {

    }

    @Override
    public byte[] proto2byte() {
        // An empty conversion result is padded to one 0x00 byte, so the frame always carries at
        // least one profile byte.
        byte[] profileByte = BitTools.bitStringToBytes(getProfile());
        if (profileByte.length == 0) {
            profileByte = new byte[]{(byte) 0x00};
        }
        // The frame layout is [cmd][len][profile...]. A 3-byte profile gives a 5-byte array with
        // the profile at indexes 2 to 4, and the padded empty case gives [cmd, 1, 0x00].
        byte[] data = new byte[2 + profileByte.length];
        //命令码
        byte[] cmd = ByteTools.hexStringToBytes(SpecialCommand.getValue(1401, SDKConfigManager.getGattVersion()));
        // If no command is configured, index 0 keeps its default 0x00 and the frame still goes to
        // provisionKey.
        if (cmd != null && cmd.length > 0) {
            data[0] = cmd[0];
        }
        //长度
        data[1] = (byte) profileByte.length;
        // The length was written as a single byte, so a 200-byte profile reads as -56 when signed
        // and lengths over 255 lose their high bits. The copy starts right after the length, at
        // index 2.
        System.arraycopy(profileByte, 0, data, 2, profileByte.length);
        LogUtils.i(BlePKIPersonalizedRequest.class, "个性化设置数据为:" + ByteTools.hexBytes2String(data));
        Result identifyResult = DKTAHelper.getInstance().provisionKey(getVin(), data);
        byte[] encryptData = new byte[0];
        // On failure the empty array is returned, and unlike the ciphertext requests nothing is
        // logged.
        if (identifyResult.isSuccess()) {
            encryptData = (byte[]) identifyResult.getData();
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
        // Zero resends and a split time of 5000, set again on every fetch.
        resendManager.setMaxResendCount(0);
        resendManager.setSpiltTime(5 * 1000);
        return resendManager;
    }

    @NonNull
    @Override
    public String toString() {
        // The VIN goes through DKString.captchaString before printing, while the profile is
        // printed as set.
        return "{vin = " + DKString.captchaString(getVin()) + ", profile = " + getProfile() + "}";
    }
}
