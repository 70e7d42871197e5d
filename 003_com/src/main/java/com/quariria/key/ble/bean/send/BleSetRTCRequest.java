/*
 * Sends a vehicle RTC time-sync request whose payload is the given time hex string converted to
 * bytes. proto2byte returns a copy of those bytes, or an empty array if no time was set. The
 * request is sent without encryption here. A resend manager is created lazily, keeps its default
 * settings, and ignores every reply.
 */
package com.quariria.key.ble.bean.send;

import androidx.annotation.NonNull;

import com.quariria.key.ble.bean.BleResendManager;
import com.quariria.key.ble.bean.BleWholeProtocol;
import com.quariria.key.ble.bean.IBaseProtocol;
import com.quariria.key.ble.bean.IResendProtocol;
import com.quariria.key.ble.bean.recv.BleSetRTCResponse;
import com.quariria.key.business.customdata.annotation.ProtocolMessage;
import com.quariria.key.business.customdata.annotation.ProtocolParam;
import com.quariria.key.tools.ByteTools;

/**
 * 车机RTC时间同步
 */
@ProtocolMessage(
        protocol = BleSetRTCResponse.class,
        params = @ProtocolParam(flags = 5)
)
public class BleSetRTCRequest implements IBaseProtocol, IResendProtocol {

    private byte[] rtcTimeBytes = null;

    public void setRtcTime(String rtcTime) {
        // The hex string is parsed once here, and only the parsed bytes are kept.
        this.rtcTimeBytes = ByteTools.hexStringToBytes(rtcTime);
    }

    @SuppressWarnings("Annotator")
    @Override
    public byte[] proto2byte() {
        // A missing time is stored as an empty array, so later calls and toString see empty bytes
        // rather than null.
        if (rtcTimeBytes == null) {
            rtcTimeBytes = new byte[0];
        }
        // A new array is returned on each call, so changes by the caller do not reach
        // rtcTimeBytes.
        byte[] result = new byte[rtcTimeBytes.length];
        System.arraycopy(rtcTimeBytes, 0, result, 0, rtcTimeBytes.length);
        return result;
    }

    @Override
    public void byte2proto(byte[] encodeData, int frameCount, String vin) {

    }

    /**
     * 响应重传管理器
     */
    private BleResendManager resendManager = null;

    /**
     * 获取重传管理器，使用默认的间隔和最大重传次数
     */
    @Override
    public BleResendManager getResendManager() {
        // Created once and reused. Unlike the session request, it sets no interval or resend
        // count.
        if (resendManager != null) {
            return resendManager;
        }
        resendManager = new BleResendManager() {
            @Override
            public void receiveProto(BleWholeProtocol sentProtocol, BleWholeProtocol receiveProtocol) {

            }
        };
        return resendManager;
    }

    @NonNull
    @Override
    public String toString() {
        return "BleSetRTCRequest{" +
                "rtcTimeBytes=" + ByteTools.hexBytes2String(rtcTimeBytes) +
                '}';
    }
}
