/*
 * Sends caller bytes unchanged over the plaintext custom channel used by the app, with no
 * encryption step. proto2byte returns the stored array itself, and a null payload is replaced by a
 * single zero byte. getResendManager lazily builds a manager with an empty receive callback. It
 * reapplies the resend count and spilt time on every call.
 */
package com.quariria.key.ble.bean.send;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.quariria.key.ble.bean.BleResendManager;
import com.quariria.key.ble.bean.BleWholeProtocol;
import com.quariria.key.ble.bean.IBaseProtocol;
import com.quariria.key.ble.bean.IResendProtocol;
import com.quariria.key.ble.bean.recv.BleCustomPlaintextResponse;
import com.quariria.key.business.command.annotation.CommandProtocol;
import com.quariria.key.business.command.annotation.GattProtocol;

/**
 * <p>
 * 明文自定义通道请求
 * 对外直接给App使用
 * </p>
 */
@CommandProtocol(
        gattProtocolArray = @GattProtocol(messageId = -32),
        responseClass = BleCustomPlaintextResponse.class,
        description = "明文自定义通道，一问一答，对外直接给App使用"
)
public class BleCustomPlaintextRequest implements IBaseProtocol, IResendProtocol {

    private byte[] data;

    public BleCustomPlaintextRequest(byte[] data) {
        // The array is kept by reference, so changes the caller makes afterwards appear in the
        // bytes that proto2byte returns.
        this.data = data;
    }

    @Override
    public void byte2proto(byte[] protoData, int protoIndex, String vin) {
    }

    @Override
    public byte[] proto2byte() {
        if (null == data) {
            data = new byte[1];
            data[0] = 0;
        }

        return data;
    }

    private BleResendManager resendManager = null;

    @Override
    public BleResendManager getResendManager() {
        if (null == resendManager) {
            resendManager = new BleResendManager() {
                @Override
                public void receiveProto(BleWholeProtocol send, BleWholeProtocol wholeProto) {

                }
            };
        }
        // These values are reset on each call, overwriting changes made to the returned manager
        // since the last call.
        resendManager.setMaxResendCount(0);
        resendManager.setSpiltTime(5000L);

        return resendManager;
    }

    @Override
    @NonNull
    public String toString() {
        // A new Gson instance is created on each call to render this object's fields as JSON.
        return new Gson().toJson(this);
    }
}
