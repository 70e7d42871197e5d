/*
 * Builds the encrypted bind-activation command that carries the user's phone number to a vehicle.
 * proto2byte picks a plaintext layout by the configured GATT version, logs it, and encrypts it
 * with DKTAHelper's session key for the VIN. Both layouts put a configured tag and a length byte
 * before an eleven-byte phone field made by getPhoneBytes. A failed encryption yields an empty
 * array, and the resend manager allows no resends with a ten-second interval.
 */
package com.quariria.key.ble.bean.send;

import android.text.TextUtils;

import com.quariria.key.ble.bean.BleResendManager;
import com.quariria.key.ble.bean.BleWholeProtocol;
import com.quariria.key.ble.bean.IBaseProtocol;
import com.quariria.key.ble.bean.IResendProtocol;
import com.quariria.key.ble.bean.recv.BleBindActivateResponse;
import com.quariria.key.business.customdata.annotation.ProtocolMessage;
import com.quariria.key.business.customdata.annotation.ProtocolParam;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.config.SDKConfigManager;
import com.quariria.key.config.vehiclecommand.special.SpecialCommand;
import com.quariria.key.crypto.DKTAHelper;
import com.quariria.key.crypto.result.Result;
import com.quariria.key.tools.ByteTools;

/**
 * 绑定请求
 *
 */
@ProtocolMessage(
    params = {
        @ProtocolParam(flags = 4),
        @ProtocolParam(sequence = 1, flags = 6)
    },
    protocol = BleBindActivateResponse.class
)
public class BleBindActivateRequest implements IBaseProtocol, IResendProtocol {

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
    public void byte2proto(byte[] data, int index, String deviceit){

    }

    @Override
    public byte[] proto2byte() {
        //获取明文
        //获取密文
        byte[] dataResult;
        // Version 1 uses the 13-byte layout without the extra command byte; every other version
        // uses the 14-byte layout.
        if (SDKConfigManager.getGattVersion() == 1) {
            dataResult = packageDataV1();
        } else {
            dataResult = packageData() ;
        }
        LogUtils.i(BleBindActivateRequest.class, ByteTools.hexBytes2String(dataResult));
        // An empty plaintext, produced when the command is missing, is still passed to encryption.
        Result<byte[]> result = DKTAHelper.getInstance().requestSessionKey(getVin(), dataResult);
        byte[] encryptData = new byte[0];
        if (result.isSuccess()) {
            encryptData = result.getData();
        }
        return encryptData;
    }

    @Override
    public BleResendManager getResendManager() {
        if (resendManager == null) {
            resendManager = new BleResendManager() {
                @Override
                public void receiveProto(BleWholeProtocol send, BleWholeProtocol receive) {

                }
            };
        }
        // These values are reapplied on each call, so the manager always reports zero resends and
        // 10000 ms when fetched.
        resendManager.setMaxResendCount(0);
        resendManager.setSpiltTime(10 * 1000);
        return resendManager;
    }

    private BleResendManager resendManager = null;

    private byte[] packageData() {
        // Layout: command byte 0 comes first, then length 12, which covers the copied command byte
        // 2 plus eleven phone bytes. Command byte 2 follows, then the phone field at positions
        // 3–13.
        byte[] requestData = new byte[14];
        byte[] gattNewVersionCommand = ByteTools.hexStringToBytes(SpecialCommand.getValue(1355, SDKConfigManager.getGattVersion()));
        if (gattNewVersionCommand == null || gattNewVersionCommand.length == 0) {
            return new byte[0];
        }
        requestData[0] = gattNewVersionCommand[0];
        requestData[1] = (byte)12;
        requestData[2] = gattNewVersionCommand[2];
        System.arraycopy(getPhoneBytes(), 0, requestData, 3, 11);
        return requestData;
    }

    private byte[] packageDataV1() {
        // Layout: command byte 0, then length 11, then the eleven phone bytes at positions 2–12.
        byte[] requestDataV1 = new byte[13];
        byte[] gattVersionCommand = ByteTools.hexStringToBytes(SpecialCommand.getValue(1355, SDKConfigManager.getGattVersion()));
        if (gattVersionCommand == null || gattVersionCommand.length == 0) {
            return new byte[0];
        }
        requestDataV1[0] = gattVersionCommand[0];
        requestDataV1[1] = (byte)11;
        System.arraycopy(getPhoneBytes(), 0, requestDataV1, 2, 11);
        return requestDataV1;
    }

    private byte[] getPhoneBytes() {
        // Fixed eleven-byte field: shorter UTF-8 encodings are zero-padded and longer ones are cut
        // to their first eleven bytes. For example, "12345" fills bytes 0–4 and leaves six zeros.
        byte[] phoneBytesDefine = new byte[11];
        // A null or empty phone gives an all-zero field instead of failing.
        if (TextUtils.isEmpty(getPhone())) {
            return phoneBytesDefine;
        }
        try {
            byte[] phoneBytes = getPhone().getBytes("utf-8");
            int validLength = phoneBytes.length;
            if (validLength > 11) {
                validLength = 11;
            }
            System.arraycopy(phoneBytes, 0, phoneBytesDefine, 0,
                validLength);
        } catch (Exception e) {
            LogUtils.e(BleBindActivateRequest.class, "封装手机号出错," + e.getMessage());
        }
        return phoneBytesDefine;
    }
}
