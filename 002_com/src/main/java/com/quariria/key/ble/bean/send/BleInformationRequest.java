/*
 * Builds the capability frame that the app SDK sends to the vehicle SDK to settle version
 * compatibility; only the send direction is implemented. packageData writes a 19-byte array: a
 * type byte, a length byte of 17, then 17 data bytes. The package helpers fill those data bytes at
 * running offsets. Two fields shape the output: timeOut becomes the resend manager's spilt time,
 * and requestAuthType selects the auth byte.
 */
package com.quariria.key.ble.bean.send;

import com.quariria.key.ble.bean.BleResendManager;
import com.quariria.key.ble.bean.BleWholeProtocol;
import com.quariria.key.ble.bean.IBaseProtocol;
import com.quariria.key.ble.bean.IResendProtocol;
import com.quariria.key.ble.bean.recv.BleInformationResponse;
import com.quariria.key.business.command.annotation.CommandProtocol;
import com.quariria.key.business.command.annotation.GattProtocol;

/**
 * <p>
 * 车机端SDK和APP端SDK沟通信息<br>
 * 类型值：0xFF<br>
 * </p>
 */
@CommandProtocol(
        gattProtocolArray = @GattProtocol(version = 1, messageId = -1),
        responseClass = BleInformationResponse.class,
        description = "解决车机端SDK和APP端SDK之间的版本兼容问题 "
)
public class BleInformationRequest implements IBaseProtocol, IResendProtocol {

    /**
     * Only zero versus non-zero matters: 0 encodes auth byte 0x00 and any other value encodes
     * 0x01.
     */
    private int requestAuthType;
    /**
     * This is read only inside getResendManager, so setTimeOut takes effect on the next call to
     * that method.
     */
    private int timeOut = 3000;

    public BleInformationRequest() {
        // default value
        requestAuthType = 0;
    }

    public void setTimeOut(int timeOut) {
        this.timeOut = timeOut;
    }

    @Override
    public byte[] proto2byte() {
        return packageData();
    }

    @Override
    public void byte2proto(byte[] protoData, int protoIndex, String vin) {
        // 不需要实现，每次都是app主动发送给车机
    }

    private BleResendManager resendManager = null;

    @Override
    public BleResendManager getResendManager() {
        // The manager is created once, but the spilt time is copied from timeOut on every call, so
        // a later setTimeOut is picked up.
        if (null == resendManager) {
            resendManager = new BleResendManager() {
                @Override
                public void receiveProto(BleWholeProtocol send, BleWholeProtocol wholeProto) {

                }
            };
        }

        // 默认是 3s
        resendManager.setSpiltTime(timeOut);
        resendManager.setMaxResendCount(0);

        return resendManager;
    }

    /**
     * 格式
     * typeID 1BYTE, Length 1BYTE, FFVersion 1BYTE, appSync 3BYTE, securityMask 4BYTE,
     * Version_minimum 2BYTE, Version_maximum 2BYTE, authResult 1BYTE, DeviceInformation 4BYTE
     */
    private byte[] packageData() {
        int dataLen = 17;
        // dataLen counts the bytes after the type and length fields, 1 + 3 + 4 + 2 + 2 + 1 + 4 =
        // 17, so the array holds 19 bytes.
        byte[] data = new byte[dataLen + 2];
        int index = 0;
        data[index] = (byte) 1;
        index += 1;

        // lengthField
        data[index] = (byte) dataLen;
        index += 1;

        // FFVersion
        packageFFVersion(data, index);
        index += 1;

        // appSync 3byte
        packageAppSync(data, index);
        index += 3;

        // 4Byte
        packageSecurityMask(data, index);
        index += 4;

        // Version_minimum 2Byte
        packageProtocolMinimumVersion(data, index);
        index += 2;

        // Version_maximum 2Byte
        packageProtocolMaximumVersion(data, index);
        index += 2;

        // authResult
        packageAuthType(data, index);
        index += 1;
        // After the running additions index is 15, so the four device-info bytes fill offsets 15
        // to 18, which ends the array.
        packageDeviceInfo(data, index);

        return data;
    }

    private void packageFFVersion(byte[] data, int index) {
        byte[] tmp = {0x00};
        System.arraycopy(tmp, 0, data, index, 1);
    }

    private void packageAppSync(byte[] data, int index) {
        byte[] tmp = {0x00, (byte) 0x0F, (byte) 0xFF};
        System.arraycopy(tmp, 0, data, index, 3);
    }

    private void packageSecurityMask(byte[] data, int index) {
        byte mark = (byte) getSupportSecurityMark();
        // The capability value goes in the last of four bytes, so a return of 7 from
        // getSupportSecurityMark gives 00 00 00 07.
        byte[] tmp = {0x00, 0x00, 0x00, mark};
        System.arraycopy(tmp, 0, data, index, 4);
    }


    /**
     * 获取支持的安全能力
     */
    private int getSupportSecurityMark() {
        int maxValue = 7;

        return maxValue;
    }

    private void packageProtocolMinimumVersion(byte[] data, int index) {
        data[index] = 1;
        // index is a local copy, so advancing it here does not move packageData's offset;
        // packageData adds 2 itself after the call.
        index++;
        data[index] = 0;
    }

    private void packageProtocolMaximumVersion(byte[] data, int index) {
        data[index] = 1;
        index++;
        data[index] = 0;
    }

    private void packageAuthType(byte[] data, int index) {
        // With the constructor default of 0, offset 14 holds 0x00.
        data[index] = (byte) (requestAuthType == 0 ? 0x00 : 0x01);
    }

    private void packageDeviceInfo(byte[] data, int index) {
        byte[] tmp = {0x02, 0x00, 0x00, 0x00};
        System.arraycopy(tmp, 0, data, index, 4);
    }
}
