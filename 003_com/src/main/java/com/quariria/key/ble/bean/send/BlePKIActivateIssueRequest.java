/*
 * Builds a 19-byte plaintext carrying the VIN, has DKTAHelper.provisionKey encrypt it for that
 * VIN, and sends the ciphertext; any failure yields an empty payload. packageData takes its
 * message ID from the first byte of a command looked up for the current GATT version, and
 * getVinBytes fits the VIN into exactly 17 bytes. Both the plaintext and the crypto result are
 * logged. The resend manager allows no resends and waits 5 seconds between attempts.
 */
package com.quariria.key.ble.bean.send;

import android.text.TextUtils;

import com.quariria.key.ble.bean.BleResendManager;
import com.quariria.key.ble.bean.BleWholeProtocol;
import com.quariria.key.ble.bean.IBaseProtocol;
import com.quariria.key.ble.bean.IResendProtocol;
import com.quariria.key.ble.bean.recv.BlePKIActivateIssueResponse;
import com.quariria.key.business.customdata.annotation.ProtocolMessage;
import com.quariria.key.business.customdata.annotation.ProtocolParam;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.config.SDKConfigManager;
import com.quariria.key.config.vehiclecommand.special.SpecialCommand;
import com.quariria.key.crypto.DKTAHelper;
import com.quariria.key.crypto.result.Result;
import com.quariria.key.tools.ByteTools;

/**
 * 通信枚举：PKI激活时发送VIN码
 *
 */
@ProtocolMessage(protocol = BlePKIActivateIssueResponse.class, params = {
        @ProtocolParam(flags = (byte) 0xC1)
})
public class BlePKIActivateIssueRequest implements IBaseProtocol, IResendProtocol {

    // *************************** 参数设置 ****************************
    private String vin = "";

    private String getVin() {
        return this.vin;
    }

    public void setVin(String vin) {
        this.vin = vin;
    }


    // *************************** 逻辑 ***************************

    @Override
    public void byte2proto(byte[] data, int sn, String vin) {
        //子类未实现该方法
    }

    @Override
    public byte[] proto2byte() {

        // 拼包
        byte[] originData = packageData();
        LogUtils.d(BlePKIActivateIssueRequest.class,
                "before encrypt:" + ByteTools.hexBytes2String(originData));

        // 加密失败时返回空数据
        byte[] send = new byte[0];

        // Still called when packageData has returned an empty array because the command lookup was
        // empty.
        Result encryptResult = DKTAHelper.getInstance().provisionKey(getVin(), originData);
        LogUtils.d(BlePKIActivateIssueRequest.class,
                "after encrypt:" + encryptResult.toString());

        if (encryptResult.isSuccess()) {
            send = (byte[]) encryptResult.getData();
        } else {
            LogUtils.e(this, encryptResult.toString());
        }

        return send;
    }

    // *************************** 包构建 ***************************
    private byte[] packageData() {

        // Layout: offset 0 is the message ID, offset 1 is the length 0x11 (17, the VIN size) and
        // offsets 2-18 hold the VIN.
        byte[] messageValue = new byte[15 + 4];

        byte[] acmMsg = ByteTools.hexStringToBytes(SpecialCommand.getValue(SpecialCommand.PKI_ACTIVATE,
                SDKConfigManager.getGattVersion()));

        // An empty command lookup gives an empty plaintext instead of a frame with no message ID.
        if (acmMsg.length == 0) {
            return new byte[0];
        }

        // Only the first byte of acmMsg is used. getVinBytes always returns 17 bytes, so the VIN
        // copy ends at offset 18, the last index of the array.
        int index = 0;

        //消息ID
        messageValue[index] = acmMsg[0];
        index += 1;

        //消息体长度
        messageValue[index] = (byte) 0x11;
        index += 1;

        //VIN码
        System.arraycopy(getVinBytes(), 0, messageValue, index, 17);

        return messageValue;

    }

    /**
     * 获取VIN码数据
     *
     * @return byte[]
     */
    private byte[] getVinBytes() {

        // 需要长度17
        byte[] vinBytes = new byte[17];

        // An empty or null VIN leaves all 17 bytes zero.
        if (TextUtils.isEmpty(getVin())) {
            return vinBytes;
        }

        try {
            // Shorter VINs are padded on the right with zeros and longer ones are cut to 17 bytes;
            // for example, "ABC" gives 41 42 43 followed by 14 zero bytes.
            byte[] temp = getVin().getBytes("utf-8");

            int len = temp.length;

            // 最大长度17
            if (len > 17) {
                len = 17;
            }

            System.arraycopy(temp, 0, vinBytes, 0, len);

        } catch (Exception e) {
            // An encoding error is logged, and the zero-filled array is returned.
            LogUtils.e(BlePKIActivateIssueRequest.class, "" + e.getMessage());
        }

        return vinBytes;

    }
    /******************************************************* 重发逻辑 ********************************************************************/
    private BleResendManager resendManager = null;

    @Override
    public BleResendManager getResendManager() {

        if (this.resendManager == null) {
            this.resendManager = new BleResendManager() {
                @Override
                public void receiveProto(BleWholeProtocol mRequest, BleWholeProtocol mResponse) {
                }
            };
        }

        //不需要重发
        this.resendManager.setMaxResendCount(0);
        // Set again on every call: zero resends and a 5000 ms interval.
        this.resendManager.setSpiltTime(5 * 1000L);

        return this.resendManager;
    }
}
