/*
 * Sends personalised settings by packing the profile bit string into bytes and framing them as a
 * command byte, a length byte and the data. The frame is then encrypted with
 * DKTAHelper.requestSessionKey for the VIN. The command byte comes from SpecialCommand for the
 * current GATT version, and if none is configured the frame is still built with 0 in that
 * position. Failed encryption returns an empty array, and getResendManager sets the resend count
 * to zero.
 */
package com.quariria.key.ble.bean.send;

import androidx.annotation.NonNull;

import com.quariria.key.ble.bean.BleResendManager;
import com.quariria.key.ble.bean.BleWholeProtocol;
import com.quariria.key.ble.bean.IBaseProtocol;
import com.quariria.key.ble.bean.IResendProtocol;
import com.quariria.key.ble.bean.recv.BlePersonalizedResponse;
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
 * 个性化设置发送请求
 */
@ProtocolMessage(params = {@ProtocolParam(flags = 4), @ProtocolParam(sequence = 1, flags = 6)},
        protocol = BlePersonalizedResponse.class)
public class BlePersonalizedRequest implements IBaseProtocol, IResendProtocol {

    private String vin = "";

    private String profile;

    private String getVin() {
        return vin;
    }

    public void setVin(String vin) {
        this.vin = vin;
    }

    private String getProfile() {
        return profile;
    }

    public void setProfile(String profile) {
        this.profile = profile;
    }

    @Override
    public void byte2proto(byte[] data, int offset, String version) {
        //do nothing
    }

    @Override
    public byte[] proto2byte() {
        //获取个性化设置内容的bytes
        byte[] profileBytes = BitTools.bitStringToBytes(getProfile());
        // A profile that converts to no bytes is sent as one zero byte, so the frame always
        // carries data and a length of at least 1.
        if (profileBytes.length == 0) {
            profileBytes = new byte[]{0};
        }

        // A 2-byte profile gives a 4-byte plaintext: the command byte, 0x02, and then the two
        // profile bytes.
        byte[] needEncrypt = new byte[2 + profileBytes.length];
        //获取个性化设置指令码
        byte[] s1101 = ByteTools.hexStringToBytes(SpecialCommand.getValue(1401,
                SDKConfigManager.getGattVersion()));
        if (s1101 != null && s1101.length > 0) {
            needEncrypt[0] = s1101[0];
        }
        // The length is held in one byte, so it only matches profiles of at most 255 bytes.
        needEncrypt[1] = (byte) profileBytes.length;
        System.arraycopy(profileBytes, 0, needEncrypt, 2, profileBytes.length);
        LogUtils.i(BlePersonalizedRequest.class, "个性化设置数据为:" + ByteTools.hexBytes2String(needEncrypt));
        Result r = DKTAHelper.getInstance().requestSessionKey(getVin(), needEncrypt);
        byte[] decrypt = new byte[0];
        if (r.isSuccess()) {
            decrypt = (byte[]) r.getData();
        }
        return decrypt;
    }

    private BleResendManager resendManager = null;

    @Override
    public BleResendManager getResendManager() {
        if (resendManager == null) {
            resendManager = new BleResendManager() {
                @Override
                public void receiveProto(BleWholeProtocol resend, BleWholeProtocol received) {
                }
            };
        }
        // Both settings are reapplied on every call: a 5000 ms split time and zero resends.
        resendManager.setSpiltTime(5000L);
        resendManager.setMaxResendCount(0);
        return resendManager;
    }


    @Override
    @NonNull
    public String toString() {
        // The VIN goes through DKString.captchaString before printing, and the profile is shown as
        // given.
        return "{" +
                "vin = " + DKString.captchaString(getVin()) +
                ", profile = " + getProfile() +
                "}";
    }
}
