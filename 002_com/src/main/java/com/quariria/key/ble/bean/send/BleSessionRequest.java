/*
 * Carries raw session-negotiation bytes. proto2byte returns them unchanged, and returns an empty
 * array when none are set. The class also supplies a resend manager, created on first request and
 * then reused. The manager checks that an incoming BleSessionResponse answers this message's
 * serial code. A match sets levelCount to 0, and a mismatch is only logged.
 */
package com.quariria.key.ble.bean.send;

import androidx.annotation.NonNull;

import com.quariria.key.ble.bean.BleResendManager;
import com.quariria.key.ble.bean.BleWholeProtocol;
import com.quariria.key.ble.bean.IBaseProtocol;
import com.quariria.key.ble.bean.IResendProtocol;
import com.quariria.key.ble.bean.recv.BleSessionResponse;
import com.quariria.key.business.command.annotation.CommandProtocol;
import com.quariria.key.business.command.annotation.GattProtocol;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.tools.ByteTools;
import com.quariria.key.tools.DKString;

@CommandProtocol(
        gattProtocolArray = @GattProtocol(
                messageId = 0x03),
        responseClass = BleSessionResponse.class,
        description = "会话秘钥协商"
)
public class BleSessionRequest implements IBaseProtocol, IResendProtocol {

    private byte[] data = null;

    /**
     * Both the getter and the setter pass through ByteTools.cloneBytes; proto2byte therefore
     * passes the data through it twice.
     */
    public byte[] getData() {
        return ByteTools.cloneBytes(data);
    }

    public void setData(byte[] data) {
        this.data = ByteTools.cloneBytes(data);
    }

    @Override
    public void byte2proto(byte[] proto, int index, String key) {

    }

    @Override
    public byte[] proto2byte() {
        byte[] result = ByteTools.cloneBytes(getData());
        // Turns a missing payload into an empty array, so callers never get null from this method.
        if (null == result) {
            result = new byte[0];
        }
        return result;
    }

    private BleResendManager resendManager = null;

    @Override
    public BleResendManager getResendManager() {
        // Later calls return the same manager, so its counters and settings carry across resends
        // of this request.
        if (null != resendManager) {
            return resendManager;
        }

        resendManager = new BleResendManager() {
            @Override
            public void receiveProto(BleWholeProtocol send, BleWholeProtocol receive) {
                try {
                    // Responses of any other type are ignored, leaving the manager state
                    // untouched.
                    if (! (receive.getProto() instanceof BleSessionResponse)) {
                        return;
                    }
                    BleSessionResponse res = (BleSessionResponse) receive.getProto();
                    // Only a response whose answer serial code equals the sent message's serial
                    // code counts as a reply to this request.
                    if (res.getAnswerSerialCode() == send.getMsgSerialCode()) {
                        levelCount = 0;
                    } else {
                        LogUtils.e(BleSessionRequest.class, "收到序号不对");
                    }
                } catch (Exception e) {
                    LogUtils.e(BleSessionRequest.class, e);
                }
            }
        };

        // Sets the gap to 5 * 1000 = 5000 in the manager's units, and a maximum resend count of 0.
        resendManager.setSpiltTime(5 * 1000);
        resendManager.setMaxResendCount(0);
        return resendManager;
    }


    @Override
    @NonNull
    public String toString() {
        // The VIN is passed through DKString.captchaString before it is logged.
        return "BleSessionRequest{" +
                "vin = " + DKString.captchaString(vin) +
                "data = " + ByteTools.hexBytes2String(data) +
                '}';
    }

    public String getVin() {
        return vin;
    }
    public void setVin(String vin) {
        this.vin = vin;
    }

    /**
     * Declared after its accessors; it defaults to an empty string, so toString never gets a null
     * VIN.
     */
    private String vin = "";

}
