/*
 * Requests a random value used for getting RTC time. It is registered as message ID 10 under both
 * the default and the version 1 GATT protocol. The payload is only the VIN's bytes, or an empty
 * array if setVin is never called, and the receive direction does nothing. The resend manager is
 * built once and configured only at creation.
 */
package com.quariria.key.ble.bean.send;

import com.quariria.key.ble.bean.BleResendManager;
import com.quariria.key.ble.bean.BleWholeProtocol;
import com.quariria.key.ble.bean.IBaseProtocol;
import com.quariria.key.ble.bean.IResendProtocol;
import com.quariria.key.ble.bean.recv.BleGetRTCRandomResponse;
import com.quariria.key.business.command.annotation.CommandProtocol;
import com.quariria.key.business.command.annotation.GattProtocol;

/**
 * 请求随机数用于获取RTC时间
 */
@CommandProtocol(
        gattProtocolArray = {@GattProtocol(messageId = 10),
                @GattProtocol(version = 1, messageId = 10)},
        responseClass = BleGetRTCRandomResponse.class,
        description = "请求随机数用于获取RTC时间"
)
public class BleGetRTCRandomRequest implements IBaseProtocol, IResendProtocol {

    private byte[] vinBytes = new byte[0];

    public BleGetRTCRandomRequest() {
    }

    public void setVin(String vin) {
        // String.getBytes uses the platform default charset, and a null vin throws
        // NullPointerException here.
        vinBytes = vin.getBytes();
    }

    @Override
    public void byte2proto(byte[] protoData, int protoIndex, String vin) {
        // 请求随机数是app主动发送给车机的，该类中不会出现byte2proto
    }

    @Override
    public byte[] proto2byte() {
        if (null == vinBytes) {
            vinBytes = new byte[0];
        }
        return vinBytes;
    }

    private BleResendManager resendManager = null;

    @Override
    public BleResendManager getResendManager() {
        // Unlike most sibling requests, the limits below are set only when the manager is first
        // created, so later changes to the returned manager persist.
        if (null != resendManager) {
            return resendManager;
        }

        resendManager = new BleResendManager() {
            @Override
            public void receiveProto(BleWholeProtocol send, BleWholeProtocol wholeProto) {
            }
        };

        resendManager.setMaxResendCount(0);
        resendManager.setSpiltTime(5000L);
        return resendManager;
    }
}
