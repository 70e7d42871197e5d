/*
 * Holds an RTC time given as a hex string and sends its bytes as the message body with no further
 * packaging. The resend manager has an empty receive handler and the default BleResendManager
 * settings. It is created on first request and reused afterwards.
 */
package com.quariria.key.ble.bean.send;

import androidx.annotation.NonNull;

import com.quariria.key.ble.bean.BleResendManager;
import com.quariria.key.ble.bean.BleWholeProtocol;
import com.quariria.key.ble.bean.IBaseProtocol;
import com.quariria.key.ble.bean.IResendProtocol;
import com.quariria.key.ble.bean.recv.BleSetRTCResponse;
import com.quariria.key.business.command.annotation.CommandProtocol;
import com.quariria.key.business.command.annotation.GattProtocol;
import com.quariria.key.tools.ByteTools;

@CommandProtocol(
        gattProtocolArray = @GattProtocol(
                messageId = 0x05),
        description = "设置RTC时钟",
        responseClass = BleSetRTCResponse.class
)
public class BleSetRTCRequest implements IBaseProtocol, IResendProtocol {

    // 默认为空
    private byte[] rtcTimeBytes = null;

    /**
     * Whatever ByteTools.hexStringToBytes returns is stored. A null result is handled later in
     * proto2byte.
     */
    public void setRtcTime(String rtcTimeString) {
        rtcTimeBytes = ByteTools.hexStringToBytes(rtcTimeString);
    }

    @Override
    public void byte2proto(byte[] proto, int index, String key) {

    }

    @Override
    public byte[] proto2byte() {

        // The null field is replaced here, so later calls and toString see an empty array instead
        // of null.
        if (null == rtcTimeBytes) {
            rtcTimeBytes = new byte[0];
        }

        // Returns a fresh copy, so callers changing the result cannot alter the stored time bytes.
        byte[] res = new byte[rtcTimeBytes.length];

        System.arraycopy(rtcTimeBytes, 0, res, 0, rtcTimeBytes.length);

        return res;
    }

    private BleResendManager resendManager = null;

    @Override
    public BleResendManager getResendManager() {
        if (null != resendManager) {
            return resendManager;
        }

        // No reply matching is done, and no gap or resend-count setters are called here.
        resendManager = new BleResendManager() {
            @Override
            public void receiveProto(BleWholeProtocol send, BleWholeProtocol receive) {
            }
        };
        return resendManager;
    }


    @Override
    @NonNull
    public String toString() {
        return "BleSetRTCRequest{" +
                "rtcTimeBytes=" + ByteTools.hexBytes2String(rtcTimeBytes) +
                '}';
    }
}
