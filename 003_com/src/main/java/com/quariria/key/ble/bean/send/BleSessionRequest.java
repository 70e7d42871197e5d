/*
 * Carries the raw session-request bytes for a VIN and ties the request to a resend manager that
 * matches the reply. The data is copied on every set and get, so neither the caller's array nor
 * the stored array can be changed from outside. proto2byte sends the copied bytes unchanged, or an
 * empty array when nothing was set. The first getResendManager call creates one manager that
 * accepts only a BleSessionResponse whose answer serial equals the sent message serial. Later
 * calls return that same cached manager.
 */
package com.quariria.key.ble.bean.send;

import androidx.annotation.NonNull;

import com.quariria.key.ble.bean.BleResendManager;
import com.quariria.key.ble.bean.BleWholeProtocol;
import com.quariria.key.ble.bean.IBaseProtocol;
import com.quariria.key.ble.bean.IResendProtocol;
import com.quariria.key.ble.bean.recv.BleSessionResponse;
import com.quariria.key.business.customdata.annotation.ProtocolMessage;
import com.quariria.key.business.customdata.annotation.ProtocolParam;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.tools.ByteTools;
import com.quariria.key.tools.DKString;

/**
 * BLE会话请求
 */
@ProtocolMessage(
        protocol = BleSessionResponse.class,
        params = @ProtocolParam(flags = 3)
)
public class BleSessionRequest implements IBaseProtocol, IResendProtocol {

    private byte[] data = null;
    private String vin = "";

    public byte[] getData() {
        return ByteTools.cloneBytes(data);
    }

    public void setData(byte[] data) {
        this.data = ByteTools.cloneBytes(data);
    }

    public String getVin() {
        return vin;
    }

    public void setVin(String vin) {
        this.vin = vin;
    }

    @Override
    public void byte2proto(byte[] encodeData, int frameCount, String vin) {
    }

    @SuppressWarnings("Annotator")
    @Override
    public byte[] proto2byte() {
        // getData already returns a copy, so this second clone is not needed to keep the stored
        // bytes from being changed. The null check covers the case where setData was never called.
        byte[] result = ByteTools.cloneBytes(getData());
        if (result == null) {
            result = new byte[0];
        }
        return result;
    }

    /**
     * 响应重传管理器
     */
    private BleResendManager resendManager = null;

    /**
     * 获取重传管理器，不同指令可以设置不同的间隔和最大重传次数
     */
    @Override
    public BleResendManager getResendManager() {
        // Cached after the first call, so the 5000 ms split time and the max resend count of 0 are
        // applied only once.
        if (resendManager != null) {
            return resendManager;
        }
        resendManager = new BleResendManager() {
            @Override
            public void receiveProto(BleWholeProtocol sentProtocol, BleWholeProtocol receiveProtocol) {
                try {
                    // Replies of any other protocol type are ignored silently, leaving the manager
                    // state untouched.
                    if (!(receiveProtocol.getProto() instanceof BleSessionResponse)) {
                        return;
                    }
                    // A matching serial resets the manager's levelCount to 0. A mismatch only logs
                    // and changes nothing.
                    if (((BleSessionResponse) receiveProtocol.getProto()).getAnswerSerialCode()
                            == sentProtocol.getMsgSerialCode()) {
                        levelCount = 0;
                        return;
                    }
                    LogUtils.e(BleSessionRequest.class, "收到序号不对");
                } catch (Exception e) {
                    LogUtils.e(BleSessionRequest.class, e);
                }
            }
        };
        resendManager.setSpiltTime(5000L);
        resendManager.setMaxResendCount(0);
        return resendManager;
    }

    @NonNull
    @Override
    public String toString() {
        // The VIN passes through DKString.captchaString before logging, while the data bytes are
        // printed as full hex.
        return "BleSessionRequest{"
                + "vin = "
                + DKString.captchaString(vin)
                + "data = "
                + ByteTools.hexBytes2String(data)
                + '}';
    }
}
