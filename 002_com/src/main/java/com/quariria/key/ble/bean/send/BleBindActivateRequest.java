/*
 * Builds the encrypted command that binds a phone number to a vehicle and activates its key.
 * proto2byte picks a 13-byte layout for GATT version 1 or a 14-byte layout for other versions. It
 * logs the plaintext and encrypts it with DKTAHelper.packageCmd for the stored VIN. Both layouts
 * use the command type looked up by id 1355, followed by an 11-byte phone field. The resend
 * manager allows no resends with a 10 s split time.
 */
package com.quariria.key.ble.bean.send;

import android.text.TextUtils;

import com.quariria.key.ble.bean.BleResendManager;
import com.quariria.key.ble.bean.BleWholeProtocol;
import com.quariria.key.ble.bean.IBaseProtocol;
import com.quariria.key.ble.bean.IResendProtocol;
import com.quariria.key.ble.bean.recv.BleBindActivateResponse;
import com.quariria.key.business.command.annotation.CommandProtocol;
import com.quariria.key.business.command.annotation.GattProtocol;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.config.SDKConfigManager;
import com.quariria.key.config.vehiclecommand.special.SpecialCommand;
import com.quariria.key.security.DKTAHelper;
import com.quariria.key.security.bean.ResponseConfig;
import com.quariria.key.tools.ByteTools;

/*
 * Gateway Send Bind Car(unique) & Activate Vehicle Key
 * <p>请求协议格式如下
 * <li>Byte0 Uint8 指令类型
 * <li>Byte1 Uint8 长度
 * <li>Byte2 Uint8 子指令（GATT 版本 1 无此字段）
 * <li>其后 11 字节 手机号
 *
 */
@CommandProtocol(gattProtocolArray = {@GattProtocol(messageId = 4), @GattProtocol(version = 1, messageId = 6)}
        , responseClass = BleBindActivateResponse.class
        , description = "车辆激活绑定请求")
public class BleBindActivateRequest implements IBaseProtocol, IResendProtocol {
    // The phone number is encoded into exactly 11 bytes by getPhoneBytes.
    private String phone = "";
    private String vin = "";

    public String getVin() {
        return vin;
    }

    public void setVin(String vin) {
        this.vin = vin;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    @Override
    public void byte2proto(byte[] protoData, int protoIndex, String vin) {
        //发送的pack对象，不需要实现此方法
    }

    @Override
    public byte[] proto2byte() {
        byte[] command;
        // The version check has to match the version passed to the SpecialCommand lookup, because
        // the layouts differ only by the sub-command byte.
        if (SDKConfigManager.getGattVersion() == 1) {
            command = packageDataV1();
        } else {
            command = packageData();
        }
        // The plaintext, including the phone bytes, is written to the log before encryption.
        LogUtils.i(BleBindActivateRequest.class, "激活绑定车辆:" + ByteTools.hexBytes2String(command));
        // If encryption fails, the method returns an empty array rather than the plaintext.
        ResponseConfig responseConfig = DKTAHelper.getInstance().packageCmd(getVin(), command);
        byte[] data = new byte[0];
        if (responseConfig.isSuccess()) {
            data = (byte[]) responseConfig.getResData();
        }
        return data;
    }

    private byte[] packageData() {
        // The 14 bytes are type, length, sub-command and the 11-byte phone field.
        byte[] data = new byte[2 + 1 + 11];
        byte[] commandTypeBytes = ByteTools.hexStringToBytes(SpecialCommand.getValue(1355, SDKConfigManager.getGattVersion()));

        if (null == commandTypeBytes || commandTypeBytes.length == 0) {
            return new byte[0];
        }

        data[0] = commandTypeBytes[0];
        // The length counts the bytes after the length byte, sub-command included, so it is 12.
        data[1] = (byte) (data.length - 2);
        // The sub-command is the third byte of the looked-up value. The emptiness check above does
        // not cover lookups shorter than 3 bytes.
        data[2] = commandTypeBytes[2];
        System.arraycopy(getPhoneBytes(), 0, data, 3, 11);
        return data;
    }

    // The GATT version 1 layout has no sub-command: 13 bytes made of type, length 11 and the phone
    // field.
    private byte[] packageDataV1() {
        // GATT 版本 1 使用的方式
        byte[] data = new byte[2 + 11];
        byte[] commandTypeBytes = ByteTools.hexStringToBytes(SpecialCommand.getValue(1355, SDKConfigManager.getGattVersion()));
        if (null == commandTypeBytes || commandTypeBytes.length == 0) {
            return new byte[0];
        }
        data[0] = commandTypeBytes[0];
        data[1] = (byte) (data.length - 2);
        System.arraycopy(getPhoneBytes(), 0, data, 2, 11);
        return data;
    }


    // The phone is encoded in UTF-8, cut to 11 bytes and padded with zeros. A 10-digit number
    // leaves byte 10 at 0, and an empty phone gives 11 zero bytes.
    private byte[] getPhoneBytes() {
        final int PHONE_LEN = 11;
        byte[] buffers = new byte[PHONE_LEN];
        if (TextUtils.isEmpty(getPhone())) {
            return buffers;
        }
        byte[] phoneData;
        try {
            phoneData = getPhone().getBytes("utf-8");
            int length = phoneData.length;
            if (phoneData.length > PHONE_LEN) {
                length = PHONE_LEN;
            }

            System.arraycopy(phoneData, 0, buffers, 0, length);

        } catch (Exception e) {
            // On an encoding error the buffer is still returned, holding zeros for every byte not
            // yet copied.
            LogUtils.e(BleBindActivateRequest.class, "封装手机号出错," + e.getMessage());
        }
        return buffers;
    }

    private BleResendManager resendManager = null;

    @Override
    public BleResendManager getResendManager() {
        if (null == resendManager) {
            resendManager = new BleResendManager() {
                @Override
                public void receiveProto(BleWholeProtocol send, BleWholeProtocol rec) {

                }
            };
        }
        // These settings are reapplied on every call, so the returned manager always has no
        // resends and a 10000 ms split time.
        resendManager.setMaxResendCount(0);
        resendManager.setSpiltTime(10000L);
        return resendManager;
    }
}
