/*
 * Sends a personalization profile. proto2byte converts the profile's bit string to bytes and
 * frames them behind a command byte from SpecialCommand and a one-byte length. It then passes the
 * frame to DKTAHelper.packageCmd for the stored vin, unlike its siblings, which call pkiEncrypt.
 * The resend manager disables resends and sets a 5000 ms timeout.
 */
package com.quariria.key.ble.bean.send;

import androidx.annotation.NonNull;

import com.quariria.key.ble.bean.BleResendManager;
import com.quariria.key.ble.bean.BleWholeProtocol;
import com.quariria.key.ble.bean.IBaseProtocol;
import com.quariria.key.ble.bean.IResendProtocol;
import com.quariria.key.ble.bean.recv.BlePersonalizedResponse;
import com.quariria.key.business.command.annotation.CommandProtocol;
import com.quariria.key.business.command.annotation.GattProtocol;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.config.SDKConfigManager;
import com.quariria.key.config.vehiclecommand.special.SpecialCommand;
import com.quariria.key.security.DKTAHelper;
import com.quariria.key.security.bean.ResponseConfig;
import com.quariria.key.tools.BitTools;
import com.quariria.key.tools.ByteTools;
import com.quariria.key.tools.DKString;

@CommandProtocol(gattProtocolArray = {
        @GattProtocol(messageId = 0x04),
        @GattProtocol(version = 0x01, messageId = 0x06)
}, responseClass = BlePersonalizedResponse.class, description = "个性化信息设置")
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

    @NonNull
    @Override
    public String toString() {
        // Masks the vin with DKString.captchaString; the profile string appears as stored.
        return "{" +
                "vin = " + DKString.captchaString(getVin()) +
                ", profile = " + getProfile() +
                '}';
    }

    @Override
    public void byte2proto(byte[] wholeData, int startIndex, String vin) {

    }

    @Override
    public byte[] proto2byte() {
        byte[] profile = BitTools.bitStringToBytes(getProfile());
        // An empty conversion is replaced by one zero byte so the frame always has a payload; a
        // 2-byte result gives a 4-byte frame: command, 0x02, the two bytes.
        if (profile.length == 0) {
            profile = new byte[1];
        }
        byte[] allByte = new byte[profile.length + 2];

        byte[] commandValue = ByteTools.hexStringToBytes(SpecialCommand.getValue(1401, SDKConfigManager.getGattVersion()));
        // A missing command value does not stop the send: byte 0 stays 0x00 and the frame is still
        // packaged.
        if (null != commandValue && commandValue.length > 0) {
            allByte[0] = commandValue[0];

        }

        //长度
        allByte[1] = (byte) profile.length;

        //个性化信息
        System.arraycopy(profile, 0, allByte, 2, profile.length);

        LogUtils.i(BlePersonalizedRequest.class, "个性化设置数据为:" + ByteTools.hexBytes2String(allByte));

        // On packaging failure an empty array is returned.
        ResponseConfig encryResult = DKTAHelper.getInstance().packageCmd(getVin(), allByte);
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

        resendManager.setSpiltTime(5000L);

        //最大重发0次
        resendManager.setMaxResendCount(0);

        // The timeout and the zero resend count are reapplied on every call, overriding changes
        // made to the returned manager.
        return resendManager;
    }
}
