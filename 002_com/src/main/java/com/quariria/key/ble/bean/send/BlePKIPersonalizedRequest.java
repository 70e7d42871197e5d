/*
 * Builds the encrypted personalization-settings request, registered for id 0x04 and for version 1,
 * id 0x06. The profile bit string is turned into bytes by BitTools.bitStringToBytes and framed as
 * command byte, length byte, then data. The command byte comes from special-command key 1401. The
 * frame is encrypted with DKTAHelper.pkiEncrypt using the VIN, and setVin and setProfile are
 * expected before proto2byte. The resend manager allows zero resends with a 5000 interval.
 */
package com.quariria.key.ble.bean.send;

import androidx.annotation.NonNull;

import com.quariria.key.ble.bean.BleResendManager;
import com.quariria.key.ble.bean.BleWholeProtocol;
import com.quariria.key.ble.bean.IBaseProtocol;
import com.quariria.key.ble.bean.IResendProtocol;
import com.quariria.key.ble.bean.recv.BlePKIPersonalizedResponse;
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

/**
 * \~chinese
 * 个性化信息设置
 *
 * \~english
 * Personalized information settings.
 */
@CommandProtocol(gattProtocolArray = {
        @GattProtocol(messageId = (byte)0x04),
        @GattProtocol(version = 1,messageId = (byte)0x06)
}, description = "个性化信息设置", responseClass = BlePKIPersonalizedResponse.class)
public class BlePKIPersonalizedRequest implements IBaseProtocol, IResendProtocol {
    /* 模块所在车辆的唯一码 */
    private String vin = "";
    /* 配置文件*/
    private String profile;

    private String getVin() {
        return vin;
    }

    public void setVin(String myVin) {
        this.vin = myVin;
    }

    private String getProfile() {
        return profile;
    }

    public void setProfile(String profile) {
        this.profile = profile;
    }

    @Override
    public byte[] proto2byte() {
        byte[] dataArray = BitTools.bitStringToBytes(getProfile());
        // An empty conversion result is replaced by one 0x00 byte, so the frame is always at least
        // 3 bytes long.
        if (dataArray.length == 0) {
            dataArray = new byte[1];
            dataArray[0] = 0x00;
        }
        // 组装命令字、长度和数据
        byte[] cmdData = new byte[1 + 1 + dataArray.length];
        // For example, two data bytes give a 4-byte frame: [command, 0x02, d0, d1].
        byte[] command = ByteTools.hexStringToBytes(SpecialCommand.getValue(1401,
                SDKConfigManager.getGattVersion()));
        if (null != command && command.length > 0) {
            // If no command value is found, index 0 keeps its default 0x00 and the frame is still
            // encrypted and sent.
            cmdData[0] = command[0];
        }
        // The length field is a single byte, so only data lengths from 0 to 255 are carried
        // exactly.
        cmdData[1] = (byte) dataArray.length;
        System.arraycopy(dataArray, 0, cmdData, 2, dataArray.length);

        LogUtils.i(BlePKIPersonalizedRequest.class, "个性化设置数据为:" + ByteTools.hexBytes2String(cmdData));
        ResponseConfig responseConfig = DKTAHelper.getInstance().pkiEncrypt(getVin(),cmdData);
        byte[] data = new byte[0];
        // An encryption failure returns an empty array without logging. The plaintext is never
        // returned.
        if (responseConfig.isSuccess()) {
            data = (byte[]) responseConfig.getResData();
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
        // Created once per request. The zero resend count and the 5000 interval are set on each
        // call.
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

    @NonNull
    @Override
    public String toString() {
        // The VIN is passed through DKString.captchaString before printing, while the profile is
        // printed as stored.
        return "{" +
                "vin = " + DKString.captchaString(getVin()) +
                ", profile = " + getProfile() +
                '}';
    }
}
