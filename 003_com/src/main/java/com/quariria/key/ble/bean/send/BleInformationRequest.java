/*
 * Builds a fixed 19-byte terminal information report: a 2-byte header of message ID and body
 * length, then a 17-byte body. The body holds the version, the counter, the security mask, the
 * protocol version range, the authentication method and the device info. packageData writes each
 * field at a running offset through small helpers, so the order of the calls sets the layout. The
 * resend interval comes from timeOut, so setTimeOut must be called before getResendManager to
 * change the wait time.
 */
package com.quariria.key.ble.bean.send;

import com.quariria.key.ble.bean.BleResendManager;
import com.quariria.key.ble.bean.BleWholeProtocol;
import com.quariria.key.ble.bean.IBaseProtocol;
import com.quariria.key.ble.bean.IResendProtocol;
import com.quariria.key.ble.bean.recv.BleInformationResponse;
import com.quariria.key.business.customdata.annotation.ProtocolMessage;
import com.quariria.key.business.customdata.annotation.ProtocolParam;

/**
 * 通信枚举：终端(手机)信息上报
 *
 */
@ProtocolMessage(protocol = BleInformationResponse.class, params = {
        @ProtocolParam(sequence = 1, flags = (byte) 0xFF)
})
public class BleInformationRequest implements IBaseProtocol, IResendProtocol {

    //身份验证方式
    private int requestAuthType = 0;
    // In milliseconds, 3000 by default, and passed to the resend manager as its interval.
    private int timeOut = 3 * 1000;

    public void setTimeOut(int timeOut) {
        this.timeOut = timeOut;
    }

    @Override
    public void byte2proto(byte[] data, int sn, String vin) {
        //子类未实现该方法
    }

    @Override
    public byte[] proto2byte() {
        return packageData();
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
        this.resendManager.setSpiltTime(this.timeOut);
        this.resendManager.setMaxResendCount(0);

        return this.resendManager;
    }

    // Resulting offsets: 0 message ID, 1 body length 0x11 (17), 2 version, 3-5 counter, 6-9
    // security mask, 10-11 minimum version, 12-13 maximum version, 14 auth type and 15-18 device
    // info, for 19 bytes in total.
    private byte[] packageData() {

        //消息体17字节 + 2字节头
        byte[] msgs = new byte[17 + 2];
        int index = 0;

        //消息
        msgs[index++] = 0x01;

        //消息体长度
        msgs[index++] = (byte) 0x11;

        //FF Specification Usage Version
        packageFFVersion(msgs, index++);

        //App synchronization counter
        packageAppSync(msgs, index);
        // packageAppSync does not move index, so the caller advances it by the 3 bytes written;
        // the +4 and +2 steps below follow the same rule.
        index += 3;

        //产品安全配置
        packageSecurityMask(msgs, index);
        index += 4;

        //Key支持的最小的蓝牙协议版本号
        packageProtocolMinimumVersion(msgs, index);
        index += 2;

        //Key支持的最大的蓝牙协议版本号
        packageProtocolMaximumVersion(msgs, index);
        index += 2;

        //身份验证方式
        packageAuthType(msgs, index++);

        //设备信息
        packageDeviceInfo(msgs, index);

        return msgs;

    }

    private void packageFFVersion(byte[] msgs, int index) {
        byte[] messageValues = {0};
        System.arraycopy(messageValues, 0, msgs, index, messageValues.length);
    }

    private void packageAppSync(byte[] msgs, int index) {
        byte[] messageValues = {0, 0, 0};
        System.arraycopy(messageValues, 0, msgs, index, messageValues.length);
    }

    private void packageSecurityMask(byte[] msgs, int index) {
        // The int mask fits in one byte and goes into the last of the four mask bytes, so 0x07
        // gives the field 00 00 00 07.
        byte mark = (byte) getSupportSecurityMark();
        byte[] messageValues = new byte[]{0, 0, 0, mark};
        System.arraycopy(messageValues, 0, msgs, index, messageValues.length);
    }

    /**
     * 支持的安全配置掩码
     *
     * @return int
     */
    private int getSupportSecurityMark() {


        // Sets bits 0x01, 0x02 and 0x04, so the result is always 0x07.
        int mask = 0;

        mask |= 0x01;

        mask |=0x02;

        mask |=0x04;

        return mask;
    }

    private void packageProtocolMinimumVersion(byte[] msgs, int index) {
        // Writes two bytes, 0x01 then 0x00. The local index++ does not change the caller's index,
        // which the caller then advances by 2.
        msgs[index++] = 0x01;
        msgs[index] = 0x00;
    }

    private void packageProtocolMaximumVersion(byte[] msgs, int index) {
        msgs[index++] = 0x01;
        msgs[index] = 0x00;
    }

    /**
     * 身份验证方式：requestAuthType为0时写0，否则写1
     *
     * @param msgs  byte[]
     * @param index int
     */
    private void packageAuthType(byte[] msgs, int index) {

        // While requestAuthType keeps its initial value of 0, this byte is 0x00.
        msgs[index] = (byte) (this.requestAuthType == 0 ? 0x00 : 0x01);

    }

    private void packageDeviceInfo(byte[] msgs, int index) {
        // These four bytes fill offsets 15 to 18, ending exactly at the end of the array.
        byte[] messageValues = {0, 0, 0, 0};
        System.arraycopy(messageValues, 0, msgs, index, messageValues.length);
    }
}
